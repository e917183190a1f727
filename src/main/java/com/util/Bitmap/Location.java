package com.util.Bitmap;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Screen positions for popups shown at the bottom of the screen.
 */
public class Location {

    /**
     * Height in px of the navigation bar below the app, so that a popup at the bottom is shown
     * above it; 0 when the screen has no such bar. It is the part of the real screen height the
     * app cannot use.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }
}
