package com.obbevel.common.tracking;

import android.os.Bundle;

import com.obbevel.common.billing.ObbevelBillingActivity;

/**
 * Holds the switches that turn ads off, and starts event tracking for every game.
 */
public abstract class ObbevelCBAndTrackActivity extends ObbevelBillingActivity {

    /**
     * True once the ads are removed or bought: no ads and no links to other games.
     */
    public static boolean NO_AD_NO_LINKS = false;

    /**
     * True counts the ads as removed for the banner.
     */
    public static boolean NO_BANNER = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The trackers outlive this activity, so they get the application context. Events go to
        // Google Analytics and AppMetrica.
        EventTracker.initInstance(getApplicationContext(), true);
    }
}
