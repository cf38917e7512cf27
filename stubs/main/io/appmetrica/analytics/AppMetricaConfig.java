// Stand-in for AppMetrica (io.appmetrica.analytics.AppMetricaConfig): the activation settings. See README.
package io.appmetrica.analytics;

/**
 * Builds the activation settings from an API key, with three optional settings that stay null
 * until set; AppMetrica's own builder offers many more options than these four.
 */
public class AppMetricaConfig {

    public final String apiKey;
    public final Boolean crashReporting;
    public final Boolean nativeCrashReporting;
    public final String userProfileID;

    private AppMetricaConfig(Builder builder) {
        apiKey = builder.apiKey;
        crashReporting = builder.crashReporting;
        nativeCrashReporting = builder.nativeCrashReporting;
        userProfileID = builder.userProfileID;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {

        private final String apiKey;
        private Boolean crashReporting;
        private Boolean nativeCrashReporting;
        private String userProfileID;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withCrashReporting(boolean enabled) {
            crashReporting = enabled;
            return this;
        }

        public Builder withNativeCrashReporting(boolean enabled) {
            nativeCrashReporting = enabled;
            return this;
        }

        public Builder withUserProfileID(String userProfileID) {
            this.userProfileID = userProfileID;
            return this;
        }

        public AppMetricaConfig build() {
            return new AppMetricaConfig(this);
        }
    }
}
