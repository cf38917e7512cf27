// Stand-in for AppMetrica's identifiers module (io.appmetrica.analytics.identifiers.impl.HuaweiIdentifierProvider): the
// Huawei Mobile Services cannot be reached here, so it finds no advertising id. See README.
package io.appmetrica.analytics.identifiers.impl;

import android.content.Context;

public class HuaweiIdentifierProvider implements IdentifierProvider {

    public HuaweiIdentifierProvider() {
    }

    @Override
    public IdentifierResult getResult(Context context) {
        return new IdentifierResult("huawei", IdentifierResult.STATUS_UNAVAILABLE, "Huawei Mobile Services is not available");
    }
}
