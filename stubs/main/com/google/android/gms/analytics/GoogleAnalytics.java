// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.GoogleAnalytics): sends nothing; keeps every hit its
// trackers are sent, in memory, for tests to read (getSentHits). See README.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * A tracker configured by the given XML resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(this, configResId);
    }

    /**
     * The hits sent through any tracker, in order, each with its tracker's parameters.
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
    }

    synchronized void keepHit(Map<String, String> hit) {
        sentHits.add(hit);
    }
}
