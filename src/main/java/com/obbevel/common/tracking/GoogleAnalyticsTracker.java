/*
 * Sends events, views and transactions to Google Analytics through a single lazily built app
 * tracker. The constructor creates that tracker up front. Every send path fetches it from a
 * per-TrackerName cache under the object's lock. Views and menu clicks share the tracker's screen
 * name: trackView sets it and trackMenuEvent clears it before sending.
 */
package com.obbevel.common.tracking;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbevel.common.R;

import java.util.HashMap;

public class GoogleAnalyticsTracker implements GameTracker {
    private Context context;
    private HashMap<EventTracker.TrackerName, Tracker> mTrackers = new HashMap<>();

    public GoogleAnalyticsTracker(Context context, String userId) {
        this.context = context;
        GoogleAnalytics.getInstance(context).getLogger().setLogLevel(0);
        // Creates and caches the app tracker immediately; later calls reuse the cached instance.
        this.getTracker();
    }

    private synchronized Tracker getTracker() {
        return getTracker(EventTracker.TrackerName.APP_TRACKER);
    }

    @Override
    public void trackEcommerceEvent(String transactionId, String affiliation, Double revenue, String productName, String productDescription, String receiptData, String receiptSignature) {
        // Only the commission-adjusted amount is sent, with zero tax and shipping taken from
        // EventTracker's constants. The currency matches the AppMetrica report.
        Tracker t = getTracker();
        // Build and send transaction.
        t.send(new HitBuilders.TransactionBuilder()
                        .setTransactionId(transactionId)
                        .setAffiliation(affiliation)
                        .setRevenue(revenue*(1-EventTracker.ECOMMERCE_COMMISION)) // Total commission-adjusted revenue.
                        .setTax(EventTracker.ECOMMERCE_TAX_TOTAL)
                        .setShipping(EventTracker.ECOMMERCE_SHIPPING_COST)
                        .setCurrencyCode(EventTracker.ECOMMERCE_CURRENCY)
                        .build());


    }

    @Override
    public void trackEvent(String category, String action, String label, long value) {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    @Override
    public void trackMenuEvent(String label) {
        Tracker t = this.getTracker();
        // The tracker keeps the screen name set by the last trackView. Clearing it here keeps the
        // menu click from carrying that screen.
        t.setScreenName(null);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(EventTracker.TrackerCategory.MENU.getName())
                .setAction(EventTracker.TrackerAction.CLICK.getName())
                .setLabel(label)
                .build());
    }

    @Override
    public void trackView( String screenName) {
        Tracker t = this.getTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());

    }


    /**
     * On the first request for a TrackerName, creates a tracker from its XML configuration and
     * caches it. Advertising ID collection and exception reporting are on, and automatic activity
     * tracking is off. Later requests return the cached tracker. The method is synchronized so
     * concurrent callers cannot create two trackers for one key.
     */
    synchronized private Tracker getTracker(EventTracker.TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            Tracker t;
            if (trackerId == EventTracker.TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else {
                t = analytics.newTracker(R.xml.global_tracker);
            }
            t.enableAdvertisingIdCollection(true);
            t.enableAutoActivityTracking(false);
            t.enableExceptionReporting(true);
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
}
