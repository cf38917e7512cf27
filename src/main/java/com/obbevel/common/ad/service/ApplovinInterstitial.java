/*
 * Wraps an AppLovin MAX interstitial: it forwards load, failure, open and close events to
 * AdService2 and sends clicks and paid impressions to PerfTracker. failCounter holds the state
 * shared between the callbacks and getUpdateTime: each failed load raises it, a successful load
 * resets it, and the reported reload interval grows with the square of it. setAdListener has to be
 * called before loading, because the constructor registers no listener.
 */
package com.obbevel.common.ad.service;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.obbevel.common.performance.PerfTracker;

public class ApplovinInterstitial implements Interstitial, MaxAdListener, MaxAdRevenueListener {

    boolean initialized;
    long updateTime;
    String AD_ID;
    MaxInterstitialAd interstitial;
    AdService2 adService;
    Activity activity;
    Interstitial thisInterstitial;
    private boolean isDestroyed = false;
    /**
     * Starts at 1 so the base interval is used unscaled, and it is capped at 10 in onAdLoadFailed.
     */
    int failCounter = 1;

    ApplovinInterstitial(String AD_ID, Activity activity, long updateTime, AdService2 service) {
        this.AD_ID = AD_ID;
        this.activity = activity;
        this.updateTime = updateTime;
        this.adService = service;
        initialized = false;
        interstitial = new MaxInterstitialAd( AD_ID, activity);
        thisInterstitial = this;
    }

    @Override
    public void destroy() {
        interstitial.destroy();
        isDestroyed = true;
    }

    @Override
    public String getID() {
        return AD_ID;
    }

    @Override
    public long getUpdateTime() {
        // Quadratic back-off. Example: with updateTime 30000, three failures in a row raise
        // failCounter from 1 to 4, giving 30000*4*4 = 480000. The cap of 10 limits this to 100
        // times the base interval.
        return updateTime*failCounter*failCounter;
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
    public boolean isLoaded() {
        // Readiness comes from the SDK, so it is false both before a load completes and after the
        // ad has been shown.
        return interstitial.isReady();
    }

    @Override
    public void loadAd() {
        interstitial.loadAd();
        System.err.println("TEST!!! Load inter="+AD_ID);
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        PerfTracker.getInstance().registerClick();
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        System.err.println("WATER TEST!!! Failed display inter="+ad.getAdUnitId());
        // A display failure is reported to the service the same way as a load failure, but it does
        // not raise failCounter.
        adService.intertitialAdFailed(thisInterstitial);
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        adService.interstitialAdClosed();
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        System.err.println("WATER TEST!!! Loaded inter="+ad.getAdUnitId());
        // A successful load brings the reload interval back to its base value.
        failCounter = 1;
        adService.intertitialAdLoaded(thisInterstitial);
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        System.err.println("WATER TEST!!! Failed inter="+adUnitId);
        // The service is notified before the counter is raised, so if it reads getUpdateTime
        // during this call it gets the interval from before this failure was counted.
        adService.intertitialAdFailed(thisInterstitial);
        // Back off the reload interval after repeated failures
        if (failCounter < 10) failCounter++;
    }

    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
        double revenue = ad.getRevenue();
        String country = AppLovinSdk.getInstance( activity ).getConfiguration().getCountryCode();
        String network = ad.getNetworkName();
        String id = ad.getAdUnitId();
        PerfTracker.getInstance().registerAdImpression("inter", network, id, country, revenue);
    }

    @Override
    public void setAdListener(AdService2 service) {
        interstitial.setListener(this);
        interstitial.setRevenueListener(this);
    }

    @Override
    public void setInitialized() {
        initialized = true;
    }

    @Override
    public void show() {
        // The service is told the ad is opening before the SDK is asked to show it.
        adService.interstitialAdOpened();
        interstitial.showAd();
    }

    @Override
    public MaxInterstitialAd getInterstitial() {
        return interstitial;
    }

}
