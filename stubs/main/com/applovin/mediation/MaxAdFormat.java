// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxAdFormat): the banner format and its adaptive height from the screen width. See README.
package com.applovin.mediation;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {

    public static final MaxAdFormat BANNER = new MaxAdFormat();

    private MaxAdFormat() {
    }

    /**
     * Height in dp of an adaptive banner across the screen: 50dp per 320dp of width, kept between
     * 50dp and 90dp.
     */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float widthDp = dm.widthPixels / dm.density;
        int height = Math.round(widthDp * 50 / 320);
        return new AppLovinSdkUtils.Size(Math.max(50, Math.min(90, height)));
    }
}
