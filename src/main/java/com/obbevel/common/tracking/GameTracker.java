package com.obbevel.common.tracking;

/**
 * One analytics back end; EventTracker sends every event to each of its trackers.
 */
public interface GameTracker {

    void trackEcommerceEvent(String transactionId, String affiliation, Double revenue, String productName, String productDescription, String receiptData, String receiptSignature);

    void trackEvent(String category, String action, String label, long value);

    void trackMenuEvent(String label);

    void trackView(String screen);
}
