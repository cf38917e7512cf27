/*
 * Forwards game analytics to the AppMetrica SDK. The constructor activates the SDK once, with
 * crash reporting and the user profile ID. Each GameTracker callback then maps onto a single
 * AppMetrica report call. Revenue is reported gross, in micro-units of the shared currency, with
 * the store receipt attached.
 */
package com.obbevel.common.tracking;

import android.content.Context;

import com.obbevel.common.R;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;
import io.appmetrica.analytics.Revenue;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class AppmetricaTracker implements GameTracker {
    private Context context;

    public AppmetricaTracker(Context context, String userId) {
        this.context = context;

        // Creating an extended library configuration.
        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder(context.getResources().getString(R.string.appMetrica_id))
                .withCrashReporting(true)
                .withNativeCrashReporting(true)
                .withUserProfileID(userId)
                .build();
        // Initializing the AppMetrica SDK.
        AppMetrica.activate(context, config);
    }

    @Override
    public void trackEcommerceEvent(String transactionId, String affiliation, Double revenue,
                                    String productName, String productDescription, String receiptData, String receiptSignature) {

        // Fixed JSON payload attached to every revenue report, marking the purchase source.
        String custom = "{\"source\":\"Google Play\"}";

        Revenue.Receipt receipt = Revenue.Receipt.newBuilder()
                .withData(receiptData)
                .withSignature(receiptSignature)
                .build();

        // The amount is converted to micro-units and the long cast truncates it, so 2.5 becomes
        // 2500000. revenue must be non-null because it is unboxed here. Unlike the Google
        // Analytics tracker, no commission is subtracted.
        Revenue mRevenue = Revenue.newBuilder(((long) (revenue * Math.pow(10, 6))), Currency.getInstance(EventTracker.ECOMMERCE_CURRENCY))
                .withProductID(transactionId)
                .withReceipt(receipt)
                .withPayload(custom)
                .build();
        AppMetrica.reportRevenue(mRevenue);


    }

    @Override
    public void trackEvent(String category, String action, String label, long value) {
        // The action is used as the parameter key for the label, alongside a fixed "value" key. If
        // the action is itself "value", the second put replaces the label with the number.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(action, label);
        parameters.put("value", value);
        AppMetrica.reportEvent(category, parameters);
    }
    @Override
    public void trackMenuEvent(String click) {
        AppMetrica.reportEvent(click);
    }

    @Override
    public void trackView( String screen) {
        AppMetrica.reportEvent("View",screen);
    }
}
