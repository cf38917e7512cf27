package com.obbevel.common.score;

import android.os.Handler;
import android.os.Message;

/**
 * Fetches the best scores and the rank thresholds of a game off the UI thread; the handler gets
 * the Document as obj (null when the fetch failed).
 */
public class WorldRecordsThreadOptimal extends Thread {

	Handler mHandler;
	String game;

	public WorldRecordsThreadOptimal(Handler handler, String game) {
		mHandler = handler;
		this.game = game;
	}

	@Override
	public void run() {
		Message m = mHandler.obtainMessage();
		try {
			m.obj = ScoreService.getOptimalRecords(game);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.sendMessage(m);
	}
}
