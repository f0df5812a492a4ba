/*
 * Text view that shows its text in the medium Roboto font from the app assets, applying it in all
 * four constructors after the superclass has processed its attributes.
 */
package com.briridex.ui.textview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextViewMedium extends TextView {

    Typeface typefaceMedium;

    public RobotoTextViewMedium(Context context) {
        super(context);
        // If the asset is missing, createFromAsset throws and creating or inflating this view
        // fails.
        typefaceMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        setTypeface(typefaceMedium);
    }

    public RobotoTextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        typefaceMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        setTypeface(typefaceMedium);
    }

    public RobotoTextViewMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        typefaceMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        setTypeface(typefaceMedium);
    }

    /**
     * Only usable on API 21 and later, where View gained the constructor that takes a default
     * style resource.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RobotoTextViewMedium(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        typefaceMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        setTypeface(typefaceMedium);
    }
}
