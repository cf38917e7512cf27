/*
 * Wraps an AppLovin MAX rewarded ad and passes its load, failure, open, close and reward events to
 * AdService2. Clicks and displays also refresh the optional rewarded button listener, and paid
 * impressions go to PerfTracker. The event listener is attached in the constructor, but the
 * revenue listener is attached only by setAdListener. showRewarded does nothing unless the SDK
 * reports the ad ready.
 */
package com.obbevel.common.ad.service;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.obbevel.common.performance.PerfTracker;

public class ApplovinRewarded implements RewardedVideo, MaxRewardedAdListener, MaxAdRevenueListener {

    String AD_ID;
    long updateTime;
    MaxRewardedAd rewardedAd;
    Activity activity;
    boolean initialized;
    AdService2 adService;
    RewardedVideo thisRewarded;
    private boolean isDestroyed = false;

    ApplovinRewarded(String AD_ID, Activity activity, long updateTime, AdService2 service) {
        this.AD_ID = AD_ID;
        this.activity = activity;
        this.updateTime = updateTime;
        this.adService = service;
        initialized = false;
        // The ad object comes from the SDK's factory method rather than a constructor.
        rewardedAd = MaxRewardedAd.getInstance( AD_ID, activity);
        // Because the listener is set here, load callbacks reach the service even before
        // setAdListener runs. Revenue callbacks wait for setAdListener.
        rewardedAd.setListener(this);
        thisRewarded = this;
    }

    @Override
    public void destroy() {
        rewardedAd.destroy();
        isDestroyed = true;
    }

    @Override
    public String getID() {
        return AD_ID;
    }

    @Override
    public long getUpdateTime() {
        // A fixed interval: unlike the interstitial, repeated failures do not stretch it.
        return updateTime;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean isVideoLoaded() {
        // Returns false when there is no ad object, and otherwise the SDK's readiness.
        return rewardedAd != null ? rewardedAd.isReady() : false;
    }

    @Override
    public void loadAd() {
        rewardedAd.loadAd();
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        // The button listener is optional; clicking and displaying both ask it to refresh the
        // button.
        RewardedAdListener rewardedAdListener = adService.rewardedAdListener;
        if (rewardedAdListener != null) {
            rewardedAdListener.updateButton();
        }
        PerfTracker.getInstance().registerClick();
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        Log.v("MaxApplovin Rewarded", "Displayed");
        RewardedAdListener rewardedAdListener = adService.rewardedAdListener;
        if (rewardedAdListener != null) {
            rewardedAdListener.updateButton();
        }
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        // A display failure is passed to the service through the same path as a load failure.
        adService.rewardedAdFailed(thisRewarded);
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        Log.v("MaxApplovin Rewarded", "Hidden");
        adService.rewardedAdClosed();
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        System.err.println("TEST!!! Loaded rewarded="+ad.getAdUnitId());
        adService.rewardedAdLoaded(thisRewarded);
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        System.err.println("TEST!!! Failed rewarded="+adUnitId+"   "+error.getCode());
        adService.rewardedAdFailed(thisRewarded);
    }

    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
        double revenue = ad.getRevenue();
        String country = AppLovinSdk.getInstance( activity ).getConfiguration().getCountryCode();
        String network = ad.getNetworkName();
        String id = ad.getAdUnitId();
        PerfTracker.getInstance().registerAdImpression("rewarded", network, id, country, revenue);
    }

    @Override
    public void onRewardedVideoCompleted(final MaxAd ad) {
        Log.v("MaxApplovin Rewarded", "Completed");
    }

    @Override
    public void onRewardedVideoStarted(final MaxAd ad) {
        Log.v("MaxApplovin Rewarded", "Started");
    }

    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
        Log.v("MaxApplovin Rewarded", "Rewarded");
        // The reward is signalled to the service only here. The completed and started callbacks
        // just log.
        adService.videoIsRewarded();
    }

    @Override
    public void setAdListener(AdService2 service) {
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(this);
    }

    @Override
    public void setInitialized() {
        initialized = true;
    }

    @Override
    public void showRewarded() {
        // When the ad is not ready, nothing happens and rewardedAdOpened is not called, so the
        // service never sees an open without a matching ad.
        if (isVideoLoaded()) {
            adService.rewardedAdOpened();
            rewardedAd.showAd();
        }
    }

    @Override
    public MaxRewardedAd getRewardedVideoAd() {
        return rewardedAd;
    }
}
