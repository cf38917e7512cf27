// Stand-in for AppMetrica's identifiers module (io.appmetrica.analytics.identifiers.impl.IdentifierResult): what a provider
// found; here always that no advertising id could be had. See README.
package io.appmetrica.analytics.identifiers.impl;

import android.os.Bundle;

public class IdentifierResult {

    static final String STATUS_UNAVAILABLE = "IDENTIFIER_PROVIDER_UNAVAILABLE";

    private final String provider;
    private final String status;
    private final String errorExplanation;

    IdentifierResult(String provider, String status, String errorExplanation) {
        this.provider = provider;
        this.status = status;
        this.errorExplanation = errorExplanation;
    }

    /**
     * The provider, the status and the reason; no advertising id is ever in it.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("provider", provider);
        bundle.putString("status", status);
        bundle.putString("error_explanation", errorExplanation);
        return bundle;
    }
}
