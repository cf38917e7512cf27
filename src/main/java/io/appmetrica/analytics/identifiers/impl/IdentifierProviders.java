/*
 * Maps provider names to identifier providers and turns one provider's result into a Bundle. The
 * default constructor registers google, huawei and yandex providers, while the other constructor
 * stores the given map as is. getBundle looks up the name and returns null when no provider
 * matches or when the provider yields no result.
 */
package io.appmetrica.analytics.identifiers.impl;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IdentifierProviders {
	private final Map<String, IdentifierProvider> providers;

	public IdentifierProviders(
			@NotNull Map<String, ? extends IdentifierProvider> providers) {
		this.providers = (Map<String, IdentifierProvider>) providers;
	}

	public IdentifierProviders() {
		this(
				MapsKt.mapOf(
						TuplesKt.to("google", new GoogleIdentifierProvider()),
						TuplesKt.to("huawei", new HuaweiIdentifierProvider()),
						TuplesKt.to("yandex", new YandexIdentifierProvider())
				)
		);
	}

	@Nullable
	public final Bundle getBundle(@NotNull Context context, @Nullable String providerName) {
		IdentifierProvider provider = this.providers.get(providerName);
		if (provider != null) {
			IdentifierResult result = provider.getResult(context);
			if (result != null) {
				return result.toBundle();
			}
		}
		return null;
	}
}
