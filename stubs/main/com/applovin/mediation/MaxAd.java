// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxAd): plain, no network; see README.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    double getRevenue();

    String getNetworkName();
}
