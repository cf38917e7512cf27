// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads.MaxRewardedAd): plain, no network; one object per ad unit,
// loads on the main thread, showAd gives displayed (with a zero revenue report), rewarded, then hidden. See README.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends StandInFullscreenAd<MaxRewardedAdListener> {

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd rewardedAd = instances.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, rewardedAd);
        }
        return rewardedAd;
    }

    /**
     * A shown ad is watched to the end.
     */
    @Override
    void onShown() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onUserRewarded(ad, new MaxReward() {
                });
            }
        });
    }

    /**
     * Drops the ad and every callback not yet delivered; the next getInstance for this ad unit
     * makes a new object.
     */
    @Override
    public void destroy() {
        super.destroy();
        synchronized (MaxRewardedAd.class) {
            if (instances.get(adUnitId) == this) {
                instances.remove(adUnitId);
            }
        }
    }
}
