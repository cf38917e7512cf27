package com.obbevel.common.ad.service;

import android.view.View;

/**
 * One banner ad: AdService2 loads, shows and hides it, and asks it for its view and its retry times.
 */
public interface Banner {

    void destroy();

    long getFailUpdateTime();

    String getID();

    long getUpdateTime();

    void hide();

    boolean isAutoRequestStopped();

    boolean isDestroyed();

    boolean isHidden();

    boolean isInitialized();

    void loadAd();

    void setAdListener(AdService2 service);

    void setInitialized();

    void show();

    View getAdView();
}
