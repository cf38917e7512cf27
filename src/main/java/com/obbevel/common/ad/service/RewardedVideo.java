package com.obbevel.common.ad.service;

/**
 * One rewarded video ad, loaded and shown by AdService2.
 */
public interface RewardedVideo {

    void destroy();

    String getID();

    long getUpdateTime();

    boolean isDestroyed();

    boolean isInitialized();

    boolean isVideoLoaded();

    void loadAd();

    void setAdListener(AdService2 service);

    void setInitialized();

    void showRewarded();

    Object getRewardedVideoAd();
}
