// Stand-in for the AppLovin MAX SDK (com.applovin.sdk.AppLovinTermsAndPrivacyPolicyFlowSettings): keeps what it is set. See README.
package com.applovin.sdk;

import android.net.Uri;

/**
 * Only holds the values; unlike the SDK, it never shows a flow.
 */
public class AppLovinTermsAndPrivacyPolicyFlowSettings {

    private boolean enabled;
    private Uri privacyPolicyUri;
    private Uri termsOfServiceUri;

    AppLovinTermsAndPrivacyPolicyFlowSettings() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPrivacyPolicyUri(Uri privacyPolicyUri) {
        this.privacyPolicyUri = privacyPolicyUri;
    }

    public void setTermsOfServiceUri(Uri termsOfServiceUri) {
        this.termsOfServiceUri = termsOfServiceUri;
    }
}
