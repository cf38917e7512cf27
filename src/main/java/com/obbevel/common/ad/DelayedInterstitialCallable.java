/*
 * Second callback handed to AdService2 by initAdService: when called, it waits postDelay ms on the
 * handler's main-thread handler, then loads an interstitial with interstitialDelay.
 */
package com.obbevel.common.ad;

import java.util.concurrent.Callable;

class DelayedInterstitialCallable implements Callable {

	final AdHandler adHandler;
	final int interstitialDelay;
	final int postDelay;

	DelayedInterstitialCallable(AdHandler adHandler, int interstitialDelay, int postDelay) {
		this.adHandler = adHandler;
		this.interstitialDelay = interstitialDelay;
		this.postDelay = postDelay;
	}
	

	@Override
	public Void call() {
		adHandler.mHandler.postDelayed(new DelayedInterstitialRunnable(this), postDelay);
		return null;
	}

}
