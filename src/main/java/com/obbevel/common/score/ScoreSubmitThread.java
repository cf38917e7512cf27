package com.obbevel.common.score;

import android.os.Handler;
import android.os.Message;

/**
 * Sends the score of the service off the UI thread; the handler gets arg1 = 1 when the server
 * accepted it, 0 otherwise.
 */
public class ScoreSubmitThread extends Thread {

	Handler mHandler;
	ScoreService service;

	public ScoreSubmitThread(Handler handler, ScoreService service) {
		mHandler = handler;
		this.service = service;
	}

	@Override
	public void run() {
		Message m = mHandler.obtainMessage();
		m.arg1 = service.submitRecord() ? 1 : 0;
		mHandler.sendMessage(m);
	}
}
