// Stand-in for AppMetrica (io.appmetrica.analytics.AppMetrica): sends nothing; once activated, keeps every event and revenue
// it is reported, in memory, for tests to read (getReportedEvents, getReportedRevenues). See README.
package io.appmetrica.analytics;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AppMetrica {

    private static AppMetricaConfig activeConfig;
    private static final List<ReportedEvent> reportedEvents = new ArrayList<>();
    private static final List<Revenue> reportedRevenues = new ArrayList<>();

    private AppMetrica() {
    }

    public static synchronized void activate(Context context, AppMetricaConfig config) {
        activeConfig = config;
    }

    public static void reportEvent(String eventName) {
        keep(new ReportedEvent(eventName, null));
    }

    /**
     * The attributes are kept as their JSON text.
     */
    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        keep(new ReportedEvent(eventName, new JSONObject(attributes).toString()));
    }

    public static void reportEvent(String eventName, String jsonValue) {
        keep(new ReportedEvent(eventName, jsonValue));
    }

    public static synchronized void reportRevenue(Revenue revenue) {
        if (activeConfig != null) {
            reportedRevenues.add(revenue);
        }
    }

    public static synchronized List<ReportedEvent> getReportedEvents() {
        return new ArrayList<>(reportedEvents);
    }

    public static synchronized List<Revenue> getReportedRevenues() {
        return new ArrayList<>(reportedRevenues);
    }

    /**
     * Like the SDK, reports made before activation are dropped.
     */
    private static synchronized void keep(ReportedEvent event) {
        if (activeConfig != null) {
            reportedEvents.add(event);
        }
    }

    public static final class ReportedEvent {

        public final String name;
        public final String value;

        ReportedEvent(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
