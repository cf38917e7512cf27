/*
 * Main-thread task that asks the handler's current adService, read at run time, to load an
 * interstitial with the callable's delay.
 */
package com.obbevel.common.ad;

class DelayedInterstitialRunnable implements Runnable {

	final DelayedInterstitialCallable callable;
	
	DelayedInterstitialRunnable(DelayedInterstitialCallable callable) {
		this.callable = callable;
	}
	
	
	public void run() {
		callable.adHandler.adService.loadInterstitial(callable.interstitialDelay);
	}
}
