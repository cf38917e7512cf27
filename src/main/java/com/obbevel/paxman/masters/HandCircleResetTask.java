/*
 * Final step of the hand hint cycle: puts the circle background back on the hand view, and does
 * nothing if that view is null.
 */
package com.obbevel.paxman.masters;

import android.view.View;

class HandCircleResetTask implements Runnable {
	final HandPulseTask handPulseTask;

	HandCircleResetTask(HandPulseTask handPulseTask) {
		this.handPulseTask = handPulseTask;
	}

	@Override
	public void run() {
		View hand = this.handPulseTask.listener.pathman.hand;
		if (hand != null) {
			hand.setBackgroundResource(R.drawable.hand_circle);
		}
	}
}
