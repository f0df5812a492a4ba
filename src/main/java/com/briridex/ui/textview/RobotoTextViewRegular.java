/*
 * Text view that shows its text in the regular Roboto font from the app assets; each of the four
 * constructors calls super, then loads and sets the font.
 */
package com.briridex.ui.textview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextViewRegular extends TextView {

    Typeface typefaceRegular;

    public RobotoTextViewRegular(Context context) {
        super(context);
        // Loaded separately for each instance; setting it after super overrides any typeface taken
        // from attributes.
        typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        setTypeface(typefaceRegular);
    }

    public RobotoTextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        setTypeface(typefaceRegular);
    }

    public RobotoTextViewRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        setTypeface(typefaceRegular);
    }

    /**
     * Requires API 21, the first level with the four-argument View constructor; layout inflation
     * uses the two-argument form, so XML use does not depend on this one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RobotoTextViewRegular(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        setTypeface(typefaceRegular);
    }
}
