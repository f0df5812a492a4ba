/*
 * Converts dp values to screen pixels for the current display.
 */
package com.briridex.ui.helper;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Only the dp-to-pixel conversion GlideHelper uses.
 */
public class UserInterfaceHelper {

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // E.g. 8 dp at 480 dpi gives 8 × 480 / 160 = 24 px.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
