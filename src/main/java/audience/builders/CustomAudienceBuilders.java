/*
 * Hands out a fresh, empty CustomAudience builder from a static method.
 */
package audience.builders;

import android.adservices.customaudience.CustomAudience;

public abstract class CustomAudienceBuilders {
	public static CustomAudience.Builder newBuilder() {
		return new CustomAudience.Builder();
	}
}
