// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxError): plain, no network; see README.
package com.applovin.mediation;

public interface MaxError {
    int getCode();
}
