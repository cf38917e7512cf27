/*
 * Creates a new, empty JoinCustomAudienceRequest builder through a static method, with no fields
 * preset.
 */
package audience.builders;

import android.adservices.customaudience.JoinCustomAudienceRequest;

public abstract class JoinAudienceBuilders {
	public static JoinCustomAudienceRequest.Builder newBuilder() {
		return new JoinCustomAudienceRequest.Builder();
	}
}
