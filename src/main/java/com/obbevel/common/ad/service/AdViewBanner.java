/*
 * Wraps a Google Mobile Ads banner view that is created in the constructor with a unit id and the
 * smart banner size, and links to a following banner through adNext. The banner carries two
 * identifiers: getID returns AD_ID, while the separate id is the ad unit set on the view.
 */
package com.obbevel.common.ad.service;

import android.app.Activity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdViewBanner {
    AdView adView;
    Activity activity;
    String id;
    /**
     * Next banner in the chain, returned by getNextBanner; it may be null when the caller passes
     * none.
     */
    AdViewBanner adNext;
    long updateTime;
    String AD_ID;
    boolean initialized = false;

    AdViewBanner(String AD_ID, Activity activity, String id, AdViewBanner adNext, long updateTime) {
        this.AD_ID = AD_ID;
        this.activity = activity;
        this.id = id;
        this.adNext = adNext;
        this.updateTime = updateTime;
        adView = new AdView(activity);
        adView.setAdUnitId(id);
        adView.setAdSize(AdSize.SMART_BANNER);
    }

    protected AdView getAdView() {
        return adView;
    }

    public String getID() {
        return AD_ID;
    }

    public AdViewBanner getNextBanner() {
        return adNext;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized() {
        initialized = true;
    }

}
