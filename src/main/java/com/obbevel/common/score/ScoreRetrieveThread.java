package com.obbevel.common.score;

import android.os.Handler;
import android.os.Message;

/**
 * Fetches the score table of the service off the UI thread; the handler gets the Document as obj
 * (null when the fetch failed).
 */
public class ScoreRetrieveThread extends Thread {

	Handler mHandler;
	ScoreService service;

	public ScoreRetrieveThread(Handler handler, ScoreService service) {
		mHandler = handler;
		this.service = service;
	}

	@Override
	public void run() {
		Message m = mHandler.obtainMessage();
		try {
			m.obj = service.getRecords();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.sendMessage(m);
	}
}
