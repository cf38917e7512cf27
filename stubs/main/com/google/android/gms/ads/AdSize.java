// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize): the smart banner, its height from the screen height. See README.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    /**
     * A smart banner is 32dp high on screens up to 400dp high, 50dp up to 720dp, 90dp above.
     */
    public int getHeightInPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float screenHeightDp = dm.heightPixels / dm.density;
        int heightDp = screenHeightDp <= 400 ? 32 : (screenHeightDp <= 720 ? 50 : 90);
        return Math.round(heightDp * dm.density);
    }
}
