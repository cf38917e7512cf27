/*
 * Asks IdentifierProviders.getBundle for each of three provider names and checks that each answers
 * with a Bundle naming itself with status IDENTIFIER_PROVIDER_UNAVAILABLE. Any other name, and
 * null, gives null.
 */
package io.appmetrica.analytics.identifiers.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK asks for the identifiers of a provider by its name. */
@RunWith(RobolectricTestRunner.class)
public class IdentifierProvidersTest {

    @Test
    public void eachKnownProviderAnswersWithItsBundleAndAnUnknownOneWithNone() {
        Context context = RuntimeEnvironment.getApplication();
        IdentifierProviders providers = new IdentifierProviders();
        for (String name : new String[] {"google", "huawei", "yandex"}) {
            Bundle bundle = providers.getBundle(context, name);
            assertEquals(name, bundle.getString("provider"));
            assertEquals("IDENTIFIER_PROVIDER_UNAVAILABLE", bundle.getString("status"));
        }
        // Differs from a known name only in case and still gives null, so names must match
        // exactly.
        assertNull(providers.getBundle(context, "Google"));
        assertNull(providers.getBundle(context, null));
    }
}
