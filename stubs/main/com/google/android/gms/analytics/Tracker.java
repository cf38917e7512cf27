// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.Tracker): sends nothing; each hit, with the tracker's
// screen name, is kept by its GoogleAnalytics. See README.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final int configResId;
    private final Map<String, String> params = new HashMap<>();
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;
    private boolean exceptionReporting;

    Tracker(GoogleAnalytics analytics, int configResId) {
        this.analytics = analytics;
        this.configResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
    }

    /**
     * The screen name goes with every later hit; null clears it.
     */
    public void setScreenName(String screenName) {
        if (screenName == null) {
            params.remove("&cd");
        } else {
            params.put("&cd", screenName);
        }
    }

    public void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(params);
        kept.putAll(hit);
        analytics.keepHit(kept);
    }
}
