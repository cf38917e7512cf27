/*
 * Starts the hand hint cycle. When the hide animation ends, the hand view is made invisible and a
 * pulse task is queued for 400 ms later. That task replays the animation set passed in here.
 */
package com.obbevel.paxman.masters;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

class HandHideListener implements AnimationListener {
	final AnimationSet animation;
	final Pathman pathman;

	HandHideListener(Pathman pathman, AnimationSet animation) {
		this.pathman = pathman;
		this.animation = animation;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		ImageView hand = pathman.hand;
		if (hand != null) {
			hand.setVisibility(View.INVISIBLE);
			// Handler() attaches to the current thread's Looper, so the pulse task runs on the
			// same thread as this callback.
			Handler h = new Handler();
			h.postDelayed(new HandPulseTask(this), 400);
		}
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}
}
