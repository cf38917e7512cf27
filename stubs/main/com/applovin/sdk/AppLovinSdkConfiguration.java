// Stand-in for the AppLovin MAX SDK (com.applovin.sdk.AppLovinSdkConfiguration): the user's country from the device locale; the GDPR geography is a setting of the stand-in. See README.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkConfiguration {

    /**
     * Whether the user counts as being in the GDPR geography. Not by default; a test sets it.
     */
    public static boolean userInGdprGeography = false;

    private final Context context;

    AppLovinSdkConfiguration(Context context) {
        this.context = context;
    }

    /**
     * The country of the device's first locale (empty when the locale names none).
     */
    public String getCountryCode() {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return userInGdprGeography ? ConsentFlowUserGeography.GDPR : ConsentFlowUserGeography.OTHER;
    }

    public enum ConsentFlowUserGeography {
        UNKNOWN,
        GDPR,
        OTHER
    }
}
