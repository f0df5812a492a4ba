/*
 * Text view that applies the light OpenSans font from the app assets in each constructor, so it
 * shows that face whether created in code or inflated from a layout.
 */
package com.briridex.ui.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class OpenSansLight extends AppCompatTextView {

    private Typeface typefaceLight;

    public OpenSansLight(Context context) {
        super(context);
        // createFromAsset throws if the font file is absent from assets, so the path must match
        // the bundled file name exactly.
        typefaceLight = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
        setTypeface(typefaceLight);
    }

    public OpenSansLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        typefaceLight = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
        setTypeface(typefaceLight);
    }

    public OpenSansLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        typefaceLight = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
        setTypeface(typefaceLight);
    }
}
