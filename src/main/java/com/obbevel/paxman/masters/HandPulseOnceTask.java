package com.obbevel.paxman.masters;

import android.os.Handler;
import android.view.View;

class HandPulseOnceTask implements Runnable {
	final HandHideOnceListener listener;

	HandPulseOnceTask(HandHideOnceListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		View hand = this.listener.pathman.hand;
		if (hand != null) {
			// Shows the plain hand, restarts the listener's animation, then queues the circle
			// reset 500 ms later.
			hand.setBackgroundResource(R.drawable.hand);
			this.listener.pathman.hand.startAnimation(this.listener.animation);
			Handler h = new Handler();
			h.postDelayed(new HandCircleResetOnceTask(this), 500);
		}
	}
}
