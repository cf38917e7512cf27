/*
 * Singleton that forwards the milestone counts and ad revenue reported by PerfTracker to Firebase
 * Analytics. initInstance creates the single instance, which registers itself with PerfTracker as
 * its listener and hands over the saves handler. Later calls are ignored, so the first context
 * stays in use. Milestone callbacks log an event whose name ends with the count, and adImpression
 * logs a custom_ad event carrying the revenue details.
 */
package com.obbevel.paxman.masters;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbevel.common.performance.PerfTracker;
import com.obbevel.common.performance.PerformanceListener;
import com.obbevel.common.saves.SavesHandler;

public class Performance implements PerformanceListener {

	Context context;
	/**
	 * Set only by initInstance, and null until it is first called.
	 */
	static Performance INSTANCE;
	
    private Performance(Context context, SavesHandler savesHandler) {
		this.context = context;
        PerfTracker.initInstance(savesHandler, this);
	}
    
    public static void initInstance(Context context, SavesHandler savesHandler) {
        if (INSTANCE == null)
            INSTANCE = new Performance(context, savesHandler);
    }

	@Override
	public void clicksPerformed(int performance) {
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
		// The count is part of the event name, e.g. performance 5 logs "AdClicks5". No parameters
		// are attached.
		firebaseAnalytics.logEvent("AdClicks" + performance, null);
	}

	@Override
	public void levelsPerformed(int performance) {
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
		firebaseAnalytics.logEvent("Levels" + performance, null);		
	}

	@Override
	public void daysPerformed(int performance) {
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
		firebaseAnalytics.logEvent("Days" + performance, null);
	}

	@Override
	public void adImpression(String adFormat, String network, String adUnitName, double revenue) {

		System.err.println("TEST!!! AD REVENUE " + adFormat + " = " + revenue + " from   " + network);

		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
		Bundle bundle = new Bundle();
		bundle.putString("ad_platform","MAX");
		bundle.putString("ad_source",network);
		bundle.putString("ad_format",adFormat);
		bundle.putString("ad_unit_name",adUnitName);
		// Revenue is sent as a double under "value", and the currency is fixed to USD.
		bundle.putDouble("value",revenue);
		bundle.putString("currency","USD");
		firebaseAnalytics.logEvent("custom_ad", bundle);
	}

	@Override
	public void deepLinkPerformed(String from) {
	}

}
