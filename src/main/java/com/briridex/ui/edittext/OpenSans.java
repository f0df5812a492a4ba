/*
 * An EditText that draws its text in the OpenSans font from the app's assets and lets a caller
 * react to the Back key while the input method has focus. Each constructor runs the superclass
 * setup first, then loads the font and applies it. onKeyPreIme sees Back before the input method
 * does and passes it to the optional listener.
 */
package com.briridex.ui.edittext;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.briridex.ui.edittext.listeners.EditTextOnBackPressedListener;

public class OpenSans extends AppCompatEditText {

    private Typeface typeface;
    private EditTextOnBackPressedListener editTextOnBackPressedListener;

    public OpenSans(Context context) {
        super(context);
        // The asset is loaded again for every instance created, in each of the three constructors.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans.ttf");
        setTypeface(typeface);
    }

    public OpenSans(Context context, AttributeSet attrs) {
        super(context, attrs);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans.ttf");
        setTypeface(typeface);
    }

    public OpenSans(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans.ttf");
        setTypeface(typeface);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back is consumed, returning true, whether or not a listener is set, so the input method
        // never receives it. The action is not checked, so the listener runs for both the press
        // and the release of one Back key. Other keys go to the superclass.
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
     * Passing null removes the callback, but Back is still consumed.
     */
    public void setEditTextOnBackPressedListener(EditTextOnBackPressedListener editTextOnBackPressedListener) {
        this.editTextOnBackPressedListener = editTextOnBackPressedListener;
    }
}
