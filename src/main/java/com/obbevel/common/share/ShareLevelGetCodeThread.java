package com.obbevel.common.share;

import android.os.Handler;
import android.os.Message;

/**
 * Registers a level with the share server off the UI thread; the handler gets the level's code
 * as obj (null when the call failed).
 */
public class ShareLevelGetCodeThread extends Thread {

	Handler mHandler;
	String gameName;
	String userId;
	String levelContent;

	public ShareLevelGetCodeThread(Handler handler, String gameName, String userId, String levelContent) {
		mHandler = handler;
		this.gameName = gameName;
		this.userId = userId;
		this.levelContent = levelContent;
	}

	@Override
	public void run() {
		Message m = mHandler.obtainMessage();
		try {
			m.obj = ShareService.getLevelCode(gameName, userId, levelContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.sendMessage(m);
	}
}
