package com.obbevel.common.score;

import android.os.Handler;
import android.os.Message;

/**
 * Asks the server for the place of the service's score off the UI thread; the handler gets the
 * reply text (a 0-based place) as obj, null when the call failed.
 */
public class PositionRetrieveThread extends Thread {

	Handler mHandler;
	ScoreService service;

	public PositionRetrieveThread(Handler handler, ScoreService service) {
		mHandler = handler;
		this.service = service;
	}

	@Override
	public void run() {
		Message m = mHandler.obtainMessage();
		try {
			m.obj = service.getPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.sendMessage(m);
	}
}
