// Part of the stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads): the ad the stand-in serves, from no network and for no revenue. See README.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;

class StandInMaxAd implements MaxAd {

    static final String NETWORK_NAME = "StandIn";

    private final String adUnitId;

    StandInMaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public double getRevenue() {
        return 0;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }
}
