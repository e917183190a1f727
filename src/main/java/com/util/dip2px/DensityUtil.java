package com.util.dip2px;

import android.content.Context;

/**
 * Converts dp and sp sizes to pixels for the screen of the given context, rounded to the nearest
 * pixel.
 */
public class DensityUtil {

    /**
     * dp to px: 22 dp at density 3 gives 66 px, 1 dp at density 1.5 gives 2 px (1.5 rounds up).
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * sp to px, using the scaled density, so the user's font size setting is included.
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
