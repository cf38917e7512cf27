// Stand-in for AppMetrica's identifiers module (io.appmetrica.analytics.identifiers.impl.IdentifierProvider): one source of an advertising id. See README.
package io.appmetrica.analytics.identifiers.impl;

import android.content.Context;

public interface IdentifierProvider {
    IdentifierResult getResult(Context context);
}
