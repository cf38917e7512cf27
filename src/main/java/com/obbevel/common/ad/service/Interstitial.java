package com.obbevel.common.ad.service;

/**
 * One interstitial ad, loaded and shown by AdService2.
 */
public interface Interstitial {

    void destroy();

    String getID();

    long getUpdateTime();

    boolean isDestroyed();

    boolean isInitialized();

    boolean isLoaded();

    void loadAd();

    void setAdListener(AdService2 service);

    void setInitialized();

    void show();

    Object getInterstitial();
}
