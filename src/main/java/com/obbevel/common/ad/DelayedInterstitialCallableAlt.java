package com.obbevel.common.ad;

import java.util.concurrent.Callable;

class DelayedInterstitialCallableAlt implements Callable {

	final AdHandler adHandler;
	final int interstitialDelay;
	final int postDelay;

	DelayedInterstitialCallableAlt(AdHandler adHandler, int interstitialDelay, int postDelay) {
		this.adHandler = adHandler;
		this.interstitialDelay = interstitialDelay;
		this.postDelay = postDelay;
	}
	

	@Override
	public Void call() {
		adHandler.mHandler.postDelayed(new DelayedInterstitialRunnableAlt(this), postDelay);
		return null;
	}

}
