/*
 * Thread that reports a level like to a remote share server and passes the reply back through an
 * Android Handler. sendLevelLike builds a GET URL carrying a hash plus the URL-encoded user id,
 * level data and game name. It then reads the response body as a string. run calls it off the
 * caller's thread and posts the result as the message object.
 */
package com.obbevel.paxman.masters;

import android.os.Handler;
import android.os.Message;

import com.obbevel.common.share.ShareService;
import com.obbevel.common.util.HashUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SendLikeLevelThread extends Thread {

	Handler mHandler;
	String gameName;
	String userId;
	String levelString;

	public SendLikeLevelThread(Handler handler, String gameName, String userId, String levelString) {
		this.mHandler = handler;
		this.gameName = gameName;
		this.userId = userId;
		this.levelString = levelString;
	}

	public static String sendLevelLike(String gameName, String userId, String levelString) throws Exception {
		// The hash input is game name, user id and level string joined in that order with no
		// separator.
		String key = gameName + userId + levelString;
		String hash = HashUtil.getHash(key);
		URL url = new URL("http://levels.example/sharedatapathman/index.php?sharedata" + "&hash=" + URLEncoder.encode(hash, "UTF-8") + "&userid=" + URLEncoder.encode(userId, "UTF-8") + "&leveldata=" + URLEncoder.encode(levelString, "UTF-8") + "&gamename=" + URLEncoder.encode(gameName, "UTF-8"));
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			is = connection.getInputStream();
			return ShareService.convertStreamToString(is);
		} finally {
			if (is != null) {
				is.close();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	// Sends the server's reply to the handler; on failure the message goes out without it
	@Override
	public void run() {
		Message msg = mHandler.obtainMessage();
		try {
			msg.obj = sendLevelLike(this.gameName, this.userId, this.levelString);
		} catch (Exception e) {
			// arg1 is already 0 on an obtained message, so receivers can detect failure only by a
			// null obj.
			msg.arg1 = 0;
		}
		mHandler.sendMessage(msg);
	}
}
