// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxReward): no member is read here. See README.
package com.applovin.mediation;

public interface MaxReward {
}
