package com.obbevel.common.ad;

class DelayedInterstitialRunnableAlt implements Runnable {

	final DelayedInterstitialCallableAlt callable;
	
	DelayedInterstitialRunnableAlt(DelayedInterstitialCallableAlt callable) {
		this.callable = callable;
	}
	
	
	public void run() {
		callable.adHandler.adService.loadInterstitial(callable.interstitialDelay);
	}
}
