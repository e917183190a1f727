/*
 * Working replacement, not the library's code: stands for com.lee.wheel.widget.Utils of the wheel
 * widget, which no registry serves. Only pixelToDp, as the wheel adapters call it.
 */
package com.lee.wheel.widget;

import android.content.Context;

public class Utils {

    /**
     * The adapters pass a row height written for a density of 1 (50, or 35 for the date wheels)
     * and use the result as the row's height in pixels, so the value is scaled by the screen
     * density: 50 gives 150 on a 3x screen.
     */
    public static float pixelToDp(Context context, float value) {
        return value * context.getResources().getDisplayMetrics().density;
    }
}
