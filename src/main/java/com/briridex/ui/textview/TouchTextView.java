/*
 * Touch listener for a TextView that shows a Spannable: on down and up it converts the touch point
 * to a character offset and looks for a ClickableSpan there. It highlights the span on down and
 * clicks it on up, and otherwise clears the selection.
 */
package com.briridex.ui.textview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * handles clicks in the TextView. Makes sure two actions don't happen on click and on link.
 */
public class TouchTextView implements View.OnTouchListener {
    /**
     * Spans are looked up here, not in the view's own text, so this must be the Spannable the
     * TextView displays or the offsets will not match.
     */
    private Spannable spannable;

    public TouchTextView(Spannable spannable) {
        this.spannable = spannable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean retVal = false;

        int action = ev.getAction();
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // Converts view coordinates to layout coordinates by removing padding and adding
                // scroll; a touch at x = 60 with 16 padding and scrollX 0 gives x = 44.
                x -= tv.getTotalPaddingLeft();
                y -= tv.getTotalPaddingTop();
                x += tv.getScrollX();
                y += tv.getScrollY();
                Layout layout = tv.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-length range returns every span covering off; when spans overlap, only
                // the first one is used.
                ClickableSpan[] link = spannable.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(tv);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(spannable, spannable.getSpanStart(link[0]),
                                spannable.getSpanEnd(link[0]));
                    }
                    retVal = true;
                } else {
                    // With no link under the touch, the highlight is cleared, and returning false
                    // lets the TextView handle the event itself.
                    Selection.removeSelection(spannable);
                }
            }
        }
        return retVal;
    }
}
