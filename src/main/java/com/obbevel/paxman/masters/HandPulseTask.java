/*
 * Shows the hand image and replays the listener's animation set on the hand view. It then queues
 * the circle reset for 500 ms later, and stops the cycle once the hand view is null.
 */
package com.obbevel.paxman.masters;

import android.os.Handler;
import android.view.View;

class HandPulseTask implements Runnable {
	final HandHideListener listener;

	HandPulseTask(HandHideListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		View hand = this.listener.pathman.hand;
		if (hand != null) {
			hand.setBackgroundResource(R.drawable.hand);
			this.listener.pathman.hand.startAnimation(this.listener.animation);
			Handler h = new Handler();
			h.postDelayed(new HandCircleResetTask(this), 500);
		}
	}
}
