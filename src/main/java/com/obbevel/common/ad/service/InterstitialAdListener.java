package com.obbevel.common.ad.service;

/**
 * What the game hears about the interstitial from AdService2.
 */
public interface InterstitialAdListener {

    void interFailed();

    void interOpened();

    void interClosed();
}
