package com.obbevel.common.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen sizes of the game window.
 */
public class SizeUtil {

    /**
     * Fills dm with the current display metrics and returns the screen width in px.
     */
    public static int getGameScreenWidth(Activity activity, DisplayMetrics dm) {
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
