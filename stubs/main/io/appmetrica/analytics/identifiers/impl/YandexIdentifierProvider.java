// Stand-in for AppMetrica's identifiers module (io.appmetrica.analytics.identifiers.impl.YandexIdentifierProvider): the
// Yandex advertising id service cannot be reached here, so it finds no advertising id. See README.
package io.appmetrica.analytics.identifiers.impl;

import android.content.Context;

public class YandexIdentifierProvider implements IdentifierProvider {

    public YandexIdentifierProvider() {
    }

    @Override
    public IdentifierResult getResult(Context context) {
        return new IdentifierResult("yandex", IdentifierResult.STATUS_UNAVAILABLE, "Yandex advertising id service is not available");
    }
}
