/*
 * Wraps an AppLovin MAX adaptive banner view and reports its events: load success and failure go
 * to AdService2, while clicks and paid impressions go to PerfTracker. The constructor builds and
 * sizes the view but does not register listeners, so setAdListener has to run before loadAd or no
 * callback reaches the service. The isHidden and isDestroyed flags decide whether auto refresh
 * runs: show and hide switch it on and off, and onAdLoaded restarts it only for a live, visible
 * banner.
 */
package com.obbevel.common.ad.service;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.obbevel.common.R;
import com.obbevel.common.performance.PerfTracker;

public class ApplovinBanner implements Banner, MaxAdViewAdListener, MaxAdRevenueListener {

    String id;
    MaxAdView adView;
    Activity activity;
    /**
     * Two reload intervals are kept, one for after a success and one for after a failure; this
     * class only stores them, and the caller chooses between them through getUpdateTime and
     * getFailUpdateTime.
     */
    long updateSuccessTime;
    long updateFailedTime;
    String AD_ID;
    Banner banner;
    AdService2 adService;
    boolean initialized = false;
    private boolean isHidden;
    private boolean isAutoRequestStopped;
    private boolean isDestroyed = false;

    ApplovinBanner(String AD_ID, Activity activity, long updateSuccessTime, long updateFailedTime, AdService2 service) {
        this.AD_ID = AD_ID;
        this.activity = activity;
        this.updateSuccessTime = updateSuccessTime;
        this.updateFailedTime = updateFailedTime;
        this.adService = service;
        System.out.println("TEST!!! MaxApplovin Banner Initialize");
        adView = new MaxAdView( AD_ID, activity );
        // Keeps a reference to this object so that the SDK callbacks can hand the same banner back
        // to the service.
        banner = this;
        // The adaptive banner height comes from the SDK in dp and is converted to pixels for the
        // layout params, and the width fills the parent.
        int height = AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());
        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        adView.setExtraParameter("adaptive_banner", "true");
        // Stays false until the owner calls setInitialized, so the service can tell a fresh banner
        // from one it has already set up.
        initialized = false;
        isHidden = false;
        adView.setBackgroundColor(activity.getResources().getColor(R.color.banner_background_color));
    }

    @Override
    public void destroy() {
        adView.destroy();
        isDestroyed = true;
    }

    @Override
    public long getFailUpdateTime() {
        return updateFailedTime;
    }

    @Override
    public String getID() {
        return AD_ID;
    }

    @Override
    public long getUpdateTime() {
        return updateSuccessTime;
    }

    @Override
    public void hide() {
        isHidden = true;
        adView.setVisibility(View.GONE);
        // Auto refresh is stopped together with the visibility change, so a hidden banner does not
        // keep requesting ads.
        adView.stopAutoRefresh();
    }

    @Override
    public boolean isAutoRequestStopped() {
        return isAutoRequestStopped;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    @Override
    public boolean isHidden() {
        return isHidden;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void loadAd()  {
        adView.loadAd();
        System.out.println("TEST!!! MaxApplovin Banner Load="+AD_ID);
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        PerfTracker.getInstance().registerClick();
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        System.out.println("TEST!!! MaxApplovin Banner Collapsed="+ad.getAdUnitId());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        System.out.println("TEST!!! MaxApplovin Banner Failed="+ad.getAdUnitId());
        adService.bannerFailedToLoad(banner);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        System.out.println("TEST!!! Displayed="+ad.getAdUnitId());
        // The popup listener is read from the service on each event and may be null. Displaying
        // passes true to closePopup, and hiding passes false.
        AdPopupListener adListener = adService.adListener;
        if (adListener != null) {
            adListener.closePopup(true);
        }
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        System.out.println("TEST!!! MaxApplovin Banner Expanded="+ad.getAdUnitId());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        System.out.println("TEST!!! Hidden="+ad.getAdUnitId());
        AdPopupListener adListener = adService.adListener;
        if (adListener != null) {
            adListener.closePopup(false);
        }
    }

    @Override
    public void onAdLoadFailed(String id, MaxError error) {
        System.out.println("TEST!!! MaxApplovin Banner Failed="+error.getCode()+"    "+id);
        adService.bannerFailedToLoad(banner);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // A load that completes after destroy is not reported to the service, and auto refresh is
        // stopped so the dead view does not request again.
        if (!isDestroyed) {
            System.out.println("TEST!!! Loaded="+ad.getAdUnitId());
            adService.bannerLoaded(banner);
            // Refresh is restarted only when the banner is not hidden, so a hide() that happened
            // while the load was in flight stays in effect.
            if (!isHidden) {
                adView.startAutoRefresh();
            }
        } else {
            adView.stopAutoRefresh();
        }
    }

    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
        double revenue = ad.getRevenue();
        String country = AppLovinSdk.getInstance( activity ).getConfiguration().getCountryCode();
        String network = ad.getNetworkName();
        String id = ad.getAdUnitId();

        // Impression reporting runs inside the SDK callback, and the try block keeps a tracker
        // exception from propagating into that callback.
        try {
            PerfTracker.getInstance().registerAdImpression("banner", network, id, country, revenue);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAdListener(AdService2 service) {
        // Registers this object as both the event listener and the revenue listener. The callbacks
        // report to the service passed to the constructor.
        adView.setListener(this);
        adView.setRevenueListener(this);
    }

    @Override
    public void setInitialized() {
        initialized = true;
    }

    @Override
    public void show() {
        isHidden = false;
        adView.setVisibility(View.VISIBLE);
        adView.startAutoRefresh();
    }

    @Override
    public MaxAdView getAdView() {
        return adView;
    }

}
