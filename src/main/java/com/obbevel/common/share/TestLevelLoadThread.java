package com.obbevel.common.share;

import android.os.Handler;
import android.os.Message;

/**
 * Loads a test level by its id off the UI thread; the handler gets the level text as obj (null
 * when the call failed).
 */
public class TestLevelLoadThread extends Thread {

	Handler mHandler;
	String gameName;
	String userId;
	String levelCode;

	public TestLevelLoadThread(Handler handler, String gameName, String userId, String levelCode) {
		mHandler = handler;
		this.gameName = gameName;
		this.userId = userId;
		this.levelCode = levelCode;
	}

	@Override
	public void run() {
		Message m = mHandler.obtainMessage();
		try {
			m.obj = ShareService.getTestLevelString(gameName, levelCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.sendMessage(m);
	}
}
