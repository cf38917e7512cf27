package com.obbevel.common.ad.service;

/**
 * What the game hears about the rewarded video (and a rewarded interstitial) from AdService2.
 */
public interface RewardedAdListener {

    void videoLoaded();

    void videoOpened();

    void videoClosed();

    void videoRewarded();

    void videoFailed();

    void updateButton();
}
