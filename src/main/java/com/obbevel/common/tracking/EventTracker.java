/*
 * Process-wide fan-out point for analytics. initInstance must run before getInstance is used. It
 * builds a list holding a Google Analytics tracker and, optionally, an AppMetrica tracker, both
 * given the device ID as the user ID. Every tracking call is forwarded in list order to each
 * tracker. The enums supply the fixed category, action and label strings sent with events.
 */
package com.obbevel.common.tracking;

import android.content.Context;

import com.obbevel.common.saves.SavesHandler;

import java.util.ArrayList;

public class EventTracker {
    /**
     * Shared sale settings read by the trackers. GoogleAnalyticsTracker reports revenue multiplied
     * by one minus the commission, so 10.0 is sent as 7.0.
     */
    public static final String ECOMMERCE_CURRENCY = "EUR";
    public static final double ECOMMERCE_COMMISION = 0.3;
    public static final double ECOMMERCE_TAX_TOTAL = 0.0;
    public static final double ECOMMERCE_SHIPPING_COST = 0.0;

    Context context;
    static EventTracker INSTANCE;
    private ArrayList<GameTracker> gameTrackers;

    /**
     * getName and toString both return the display string, so a constant can stand wherever that
     * string is expected.
     */
    public enum TrackerCategory{
        GAMEPLAY("Gameplay"),
        FEATURE("Feature"),
        MENU("Menu"),
        TUTORIAL("Tutorial"),
        MONETIZATION("Monetization"),
        PUSH("Push");


        private String name;

        TrackerCategory(String s) {
            this.name = s;
        }

        public String getName(){
            return this.name;
        }

        public String toString(){
            return this.name;
        }
    }

    public enum TrackerAction{
        FINISH("Finish"),
        START("Start"),
        REFER("Refer"),
        RATE("Rate"),
        NOAD("NoAdOffer"),
        CLICK("Click"),
        FIRST_FINISH("FirstFinish"),
        REWARDED_VIDEO("RewardedVideo"),
        FIRST_START("FirstStart"),
        OPEN("Open"),
        SENT("Sent"),
        UPDATE("Update");

        private String name;

        TrackerAction(String s){

            this.name = s;
        }

        public String getName(){
            return this.name;
        }

        public String toString(){
            return this.name;
        }

    }

    public enum TrackerLabel{
        GAME("Game"),
        OFFER("Offer"),
        ACCEPT("Accept"),
        REJECT("Reject"),
        DONE("Done"),
        SHOW("Show"),
        DENY("Deny"),
        RECORD("Record"),
        INFO("Info"),
        REWARD("Reward");

        private String name;

        TrackerLabel(String s){
            name = s;
        }

        public String getName(){
            return this.name;
        }

        public String toString(){
            return this.name;
        }

    }

    /***
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER // Tracker used by all the apps from a company.
    }

    /**
     * Google Analytics is added first, so it receives each event before AppMetrica. getUserId is
     * evaluated separately for each tracker.
     */
    private EventTracker(Context context, boolean withAppMetrica) {
        this.context = context;
        gameTrackers = new ArrayList<>();
        gameTrackers.add(new GoogleAnalyticsTracker(context, getUserId()));
        if(withAppMetrica)
            gameTrackers.add(new AppmetricaTracker(context, getUserId()));
    }

    /**
     * Throws instead of creating the instance lazily, because construction needs a Context that
     * only initInstance supplies.
     */
    public static EventTracker getInstance(){
        if(INSTANCE != null)
            return INSTANCE;
        else
            throw new IllegalStateException("EventTracker not instanciated. Call initInstance from your main activity.");
    }

    /**
     * Only the first call has an effect. Later calls keep the existing instance, even with a
     * different Context or withAppMetrica flag.
     */
    public static void initInstance(Context context, boolean withAppMetrica){
        if(INSTANCE == null){
            INSTANCE = new EventTracker(context, withAppMetrica);
        }

    }

    /**
     * Reads the device ID through a new SavesHandler on each call. This ID is the user ID handed
     * to the trackers.
     */
    public String getUserId(){
        return new SavesHandler(context,"").getDeviceId();
    }

    public void trackEcommerceEvent (String transactionId, String  affiliation,
                                     Double revenue, String productName, String productDescription, String receiptData, String receiptSignature) {
        for(GameTracker tracker:gameTrackers){
            tracker.trackEcommerceEvent(transactionId, affiliation, revenue, productName, productDescription, receiptData, receiptSignature);
        }
    }

    /**
     * Converts the enums to their display names and delegates to the string overload. A null enum
     * argument fails on getName.
     */
    public void trackEvent (TrackerCategory category, TrackerAction action,TrackerLabel label, long value) {
        trackEvent(category.getName(),action.getName(),label.getName(),value);
    }

    public void trackMenuEvent (String label) {
        for(GameTracker tracker:gameTrackers){
            tracker.trackMenuEvent(label);
        }
    }

    public void trackView(String screen) {
        for(GameTracker tracker:gameTrackers){
            tracker.trackView(screen);
        }
    }

    public void trackEvent (String category, String action,String label, long value) {
        for(GameTracker tracker:gameTrackers){
            tracker.trackEvent(category, action, label, value);
        }


    }

    public void trackGameEnded(SavesHandler savesHandler){

    }
}
