// Stand-in for AppMetrica's identifiers module (io.appmetrica.analytics.identifiers.impl.GoogleIdentifierProvider): the
// Google Play services cannot be reached here, so it finds no advertising id. See README.
package io.appmetrica.analytics.identifiers.impl;

import android.content.Context;

public class GoogleIdentifierProvider implements IdentifierProvider {

    public GoogleIdentifierProvider() {
    }

    @Override
    public IdentifierResult getResult(Context context) {
        return new IdentifierResult("google", IdentifierResult.STATUS_UNAVAILABLE, "Google Play services is not available");
    }
}
