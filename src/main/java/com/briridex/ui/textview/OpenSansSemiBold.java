/*
 * Text view that applies the semibold OpenSans font from the app assets in each constructor,
 * overriding any typeface the superclass set from attributes or styles.
 */
package com.briridex.ui.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class OpenSansSemiBold extends AppCompatTextView {

    private Typeface typefaceSemiBold;

    public OpenSansSemiBold(Context context) {
        super(context);
        // Asset paths are case-sensitive, so this must match the bundled file, including the
        // lowercase b in Semibold.
        typefaceSemiBold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
        setTypeface(typefaceSemiBold);
    }

    public OpenSansSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        typefaceSemiBold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
        setTypeface(typefaceSemiBold);
    }

    public OpenSansSemiBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        typefaceSemiBold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
        setTypeface(typefaceSemiBold);
    }
}
