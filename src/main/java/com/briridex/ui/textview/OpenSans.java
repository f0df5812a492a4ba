/*
 * Text view that loads the OpenSans font from the app assets and applies it in each of its three
 * constructors, so it renders in that font whether built in code or inflated from XML.
 */
package com.briridex.ui.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class OpenSans extends AppCompatTextView {

    private Typeface typefaceRegular;

    public OpenSans(Context context) {
        super(context);
        // Set after super so it overrides any typeface applied from XML attributes or styles.
        typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans.ttf");
        setTypeface(typefaceRegular);
    }

    public OpenSans(Context context, AttributeSet attrs) {
        super(context, attrs);
        typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans.ttf");
        setTypeface(typefaceRegular);
    }

    public OpenSans(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans.ttf");
        setTypeface(typefaceRegular);
    }
}
