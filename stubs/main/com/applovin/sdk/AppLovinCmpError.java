// Stand-in for the AppLovin MAX SDK (com.applovin.sdk.AppLovinCmpError): no member is read here. See README.
package com.applovin.sdk;

public interface AppLovinCmpError {
}
