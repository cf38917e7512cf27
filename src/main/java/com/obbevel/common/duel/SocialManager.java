package com.obbevel.common.duel;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.obbevel.common.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Integration with Twitter social network.<br >
 * The following packages are known as twitter clients: 
 * <ul>
 * <li>com.twitter.android.PostActivity (offical app)</li>
 * <li>com.twidroid.activity.SendTweet (UberSocial)</li>
 * <li>com.tweetdeck.compose.ComposeActivity (TweetDeck)</li>
 * <li>com.seesmic.ui.Composer (Seesmic)</li>
 * <li>com.handmark.tweetcaster.ShareSelectorActivity (TweetCaster)</li>
 * <li>com.levelup.touiteur.appwidgets.TouiteurWidgetNewTweet (Plume)</li>
 * <li>jp.r246.twicca.statuses.Send (Twicca)</li>
 * <li>com.twitter.android.composer.TextFirstComposerActivity (Twitter2)</li>
 * </ul>
 * 
 * Only applications which are implementing the share intent can be detected and integrated.
 */
public class SocialManager {
	
	/**
	 * Instance
	 */
	private static SocialManager mInstance;
	
	/**
	 * Packages names of the application which are known as twitter clients.
	 */
	private HashMap<String,String> mKnownTwitterClients;
	
	/**
	 * Detected clients, keyed by activity name.
	 */
	private HashMap<String, ActivityInfo> mFoundTwitterClients;
	
	/**
	 * Singleton
	 */
	private SocialManager() { }

	/**
	 * Populate the list of known twitter clients
	 */
	private void buildKnownTwitterClientsList() {
		// Keys are display names. Only the values, activity class names, are matched against
		// installed apps.
		mKnownTwitterClients = new HashMap<String,String>();
		mKnownTwitterClients.put("Twitter", "com.twitter.android.PostActivity");
		mKnownTwitterClients.put("UberSocial", "com.twidroid.activity.SendTweet");
		mKnownTwitterClients.put("TweetDeck", "com.tweetdeck.compose.ComposeActivity");
		mKnownTwitterClients.put("Seesmic", "com.seesmic.ui.Composer");
		mKnownTwitterClients.put("TweetCaster", "com.handmark.tweetcaster.ShareSelectorActivity");
		mKnownTwitterClients.put("Plume", "com.levelup.touiteur.appwidgets.TouiteurWidgetNewTweet");
		mKnownTwitterClients.put("Twicca", "jp.r246.twicca.statuses.Send");
		mKnownTwitterClients.put("Twitter2", "com.twitter.android.composer.TextFirstComposerActivity");
	}
	
	/**
	 * @return the instance for this API 
	 */
	public static SocialManager getInstance() {
		if (mInstance==null) {
			mInstance = new SocialManager();
		}
		return mInstance;
	}
	
	/**
	 * Find Twitter Clients Installed
	 */
	public boolean detectTwitterClients(Context context) {
		// Rebuilds both maps on every call, so apps installed or removed since the last call are
		// reflected.
		buildKnownTwitterClientsList();
		mFoundTwitterClients = new HashMap<String,ActivityInfo>();
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// Only activities that accept a plain-text ACTION_SEND are returned here.
		final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(shareIntent, 0);
		final int s = activities.size();
		for(int i=0; i<s; i++) {
			final ResolveInfo ri = activities.get(i);
			final ActivityInfo ai = ri.activityInfo;
			// Matches the exact activity class name; containsValue scans every entry.
			if (mKnownTwitterClients.containsValue(ai.name)) {
				//add it
				mFoundTwitterClients.put(ai.name, ai);
			}
		}
		// What was found is kept in mFoundTwitterClients; callers check isTweeterAppInstalled.
		return false;
	}	
	
	/**
	 * Get the default Twitter Client
	 */
	public ComponentName getTwitterClientComponentName() {
		// Returns null when no client was found. Like isTweeterAppInstalled, this throws
		// NullPointerException before init or detectTwitterClients has run, because the map is
		// still null.
		ComponentName cn = null;
		
		//if there is any:
		if (mFoundTwitterClients.size()>0) {
			//get the first one available
			ActivityInfo ai = null;
			// HashMap order is unspecified, so with several clients the one chosen is not fixed.
			for(Map.Entry<String, ActivityInfo> entry: mFoundTwitterClients.entrySet()) {
				ai = entry.getValue();
				break;
			}
			cn = new ComponentName(ai.applicationInfo.packageName, ai.name);
		}
		
		return cn;
	}
	
	/**
	 * Initialize
	 */
	public void init(Context context) {
		// detectTwitterClients rebuilds the known list itself as well.
		buildKnownTwitterClientsList();
		detectTwitterClients(context);
	}
	
	/**
	 * Are any tweeter client apps installed?
	 */
	public boolean isTweeterAppInstalled() { 
		return mFoundTwitterClients.size()>0;
	 }	
	
	/**
	 * Send the score to a friend by email or IM
	 */
	public void share(Activity activity, int bestScore) {
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// send_text takes the app name, the score and the package name, in that order.
		sendIntent.putExtra(Intent.EXTRA_TEXT, 
			String.format(activity.getString(R.string.send_text), 
					activity.getString(R.string.app_name), 
					bestScore,
					activity.getApplicationContext().getPackageName()));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, 
				String.format(activity.getString(R.string.send_subj), 
						activity.getString(R.string.app_name)));
		// The chooser lets the user pick any app that accepts plain text.
		activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.send_to)));
	}
	
	/**
	 * Tweet it!
	 */
	public void tweet(Activity activity, int bestScore) {
		ComponentName cn = getTwitterClientComponentName();
		
		// Does nothing when no known client is installed.
		if (cn!=null) {
			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			// The component is set explicitly, so only the detected client receives the intent.
			sendIntent.setComponent(cn);
			if (cn.getClassName().contains("com.twidroid")) { //fix for ubersocial
				sendIntent.setType("application/twitter"); 
			}
			else {
				sendIntent.setType("text/plain");
			}
			sendIntent.putExtra(Intent.EXTRA_TEXT, 
					String.format(activity.getString(R.string.send_text), 
							activity.getString(R.string.app_name), 
							bestScore,
							activity.getApplicationContext().getPackageName()));
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, 
					String.format(activity.getString(R.string.send_subj), 
							activity.getString(R.string.app_name)));
			activity.startActivity(sendIntent);
		}
	}	
}
