/*
 * An EditText using the semibold OpenSans face from the app's assets. Every constructor calls the
 * superclass and then loads and sets the font. onKeyPreIme handles the Back key before the input
 * method can act on it, notifying a caller-supplied listener.
 */
package com.briridex.ui.edittext;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.briridex.ui.edittext.listeners.EditTextOnBackPressedListener;

public class OpenSansSemiBold extends AppCompatEditText {

    private Typeface typeface;
    private EditTextOnBackPressedListener editTextOnBackPressedListener;

    public OpenSansSemiBold(Context context) {
        super(context);
        // A fresh Typeface is created from the asset for each instance.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
        setTypeface(typeface);
    }

    public OpenSansSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
        setTypeface(typeface);
    }

    public OpenSansSemiBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
        setTypeface(typeface);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back returns true whether or not a listener exists, so the input method does not get the
        // key. The listener is called on both down and up events, since the event action is
        // ignored. Non-Back keys fall through to the superclass.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if(editTextOnBackPressedListener != null)
                editTextOnBackPressedListener.onBackPressed();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public EditTextOnBackPressedListener getEditTextOnBackPressedListener() {
        return editTextOnBackPressedListener;
    }

    /**
     * Setting null stops the callback without changing how Back is consumed.
     */
    public void setEditTextOnBackPressedListener(EditTextOnBackPressedListener editTextOnBackPressedListener) {
        this.editTextOnBackPressedListener = editTextOnBackPressedListener;
    }
}
