// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxAdRevenueListener): plain, no network; see README.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
