/*
 * Runs an offer to remove ads each time it is constructed, unless ads are already removed or ads
 * and links are switched off globally. Each run counts launches; until the server rules are saved,
 * it only fetches them on a background thread. Once the rules are saved, a later run shows an
 * offer dialog a single time. Runs after that count installed packages whose names contain this
 * app's package prefix, beyond a baseline recorded earlier. Reaching the server's number removes
 * ads and sends a notice. All persistent state lives in the SavesHandler.
 */
package com.obbevel.common.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.ObbevelCBAndTrackActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

public class RemoveAdHandler {

	Context context;
	
	SavesHandler saves;
	
	String customPackage;
	
	public RemoveAdHandler(SavesHandler savesHandler, Context context){
		this.saves = savesHandler;
		this.context = context;
		// customPackage has to be set before init, because both the server request and the package
		// count use it.
		this.customPackage = getCurrentPackagePrefix();
		
		// Failures during setup are only logged and do not leave the constructor.
		try{
			if(saves.isAdRemoved() || ObbevelCBAndTrackActivity.NO_AD_NO_LINKS){
				return;
			}
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private String getCurrentPackagePrefix(){
		try{
			String custom = context.getPackageName();
			// Cuts at the first dot at index 4 or later, e.g. "com.obbevel.quadris" gives
			// "com.obbevel". With no such dot, substring throws and the fallback is used.
			return custom.substring(0, custom.indexOf(".", 4));
		} catch (Exception e) {
		}
		return "com.obbevel";
	}
	
	private void init(){
		// Counts every init call, including runs that only start the fetch.
		saves.setIntParam("gameadinits", saves.getIntParam("gameadinits", 0) + 1);	
		// Until the rules are saved, this run only starts the fetch; the offer and the package
		// checks wait for a later construction.
		if(!saves.getBooleanParam("removeadinfoloaded", false)){
			Thread th = new Thread(new Runnable(){
				public void run() {
					loadRemoveInfo();
				}
			});
			th.start();
			return;
		}
		// Counting runs before the offered check, so the gamesoninit baseline is recorded on the
		// first run after the fetch.
		int count = checkInstalledGames();
		if(!saves.getBooleanParam("removead_offered", false)){
			showOffer();
		} else if(count >= saves.getIntParam("removead_downloadnum", 0)){
			saves.setAdRemoved(true);
			// Network I/O may not run on the main thread, so the notice goes from its own thread.
			new Thread(new Runnable(){
				public void run() {
					sendRemoveNotify();
				}
			}).start();
		}
	}
	
	/**
	 * Fire-and-forget request: only the status is read, which sends it, and failures are only logged.
	 */
	private void sendRemoveNotify(){
		DataProvider dataProvider = DataProvider.getInstance();
		try {
			// The query carries the country, the game name and the required count, which is -1
			// when none was saved.
			URL url = new URL("http://games.example/wp-content/advert/info/adstat.php?country="+AdHandler.getCountry(context)+"&game="+dataProvider.getGameName()+"&count="+saves.getIntParam("removead_downloadnum", -1));
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.connect();
			urlConnection.getResponseCode();
			urlConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the number of installed packages whose name contains customPackage, minus the
	 * baseline stored in gamesoninit.
	 */
	private int checkInstalledGames(){
		int count = 0;
		try {
			List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
			if(packages != null){
				for(PackageInfo p : packages){
					if(p.packageName.contains(customPackage)){
						count++;
					}
				}
			}
			// A stored 0 counts as unset, so the baseline is rewritten on every call while it is
			// still zero.
			if(saves.getIntParam("gamesoninit", 0) == 0){
				saves.setIntParam("gamesoninit", count);
			}
		} catch (Exception e) {
		}
		// If the package list could not be read, only what was counted before the failure is used
		// against the baseline.
		count -= saves.getIntParam("gamesoninit", 0);
		return count;
	}

	/**
	 * Setting removeadinfoloaded marks the rules as fetched, so the next init moves on to the
	 * offer.
	 */
	private void saveParam(AdRemoveParam adParam){
		saves.setBooleanParam("removeadinfoloaded", true);
		saves.setIntParam("removead_downloadnum", adParam.getTimes());
		saves.setStringParam("removead_market", adParam.getMarket());
		saves.setStringParam("removead_devid", adParam.getDevID());
		saves.setStringParam("removead_devname", adParam.getDevName());
	}

	public String convertStreamToString(InputStream is) {
		// The \\A delimiter makes Scanner return the whole stream as one token. An empty stream
		// makes next throw, and loadRemoveInfo catches that.
		return new Scanner(is).useDelimiter("\\A").next();
	}
	
	/**
	 * Runs on a background thread. A reply that parseParam rejects saves nothing, so the next
	 * construction fetches again.
	 */
	protected void loadRemoveInfo(){
		HttpURLConnection urlConnection = null;
		try {
			DataProvider dataProvider = DataProvider.getInstance();
			URL url = new URL("http://games.example/wp-content/advert/info/adinfo.php?country="+AdHandler.getCountry(context)+"&game="+dataProvider.getGameName()+"&package="+customPackage+"&option=");
			urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			String text = convertStreamToString(urlConnection.getInputStream());
			System.err.println("link="+text);
			AdRemoveParam param = AdRemoveParam.parseParam(text, customPackage);
			if(param != null){
				saveParam(param);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is released on success and on failure alike.
			if(urlConnection != null){
				urlConnection.disconnect();
			}
		}
	}
	
	/**
	 * Subclasses may override this to point the download button at another location.
	 */
	protected String getDownloadURL(){
		return "samsungapps://SellerDetail/SELLER_ID";
	}
	
	private void showOffer(){
		// The offered flag is saved before the dialog appears, so the offer shows once even if it
		// is dismissed.
		saves.setBooleanParam("removead_offered", true);
		final Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.adoffer);
		LinearLayout ll = (LinearLayout)d.findViewById(R.id.adoffer);
		ll.setGravity(Gravity.CENTER);
		
		TextView tv = new TextView(context);
		tv.setText(context.getResources().getString(R.string.offer_text));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextSize(11);
		
		LinearLayout llsub = new LinearLayout(context);
		llsub.setGravity(Gravity.CENTER_HORIZONTAL);
		
		Button button = new Button(context);
		button.setText(R.string.offer_but_download);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = getDownloadURL();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        	// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an
	        	// Activity.
	        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);			
				d.dismiss();
			}
		});
		
		Button cancel = new Button(context);
		cancel.setText(R.string.offer_but_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				d.dismiss();
			}
		});
		llsub.addView(button);
		llsub.addView(cancel);
		
		ll.addView(tv);
		ll.addView(llsub);
		// Back or a touch outside closes the dialog, and no other action follows.
		d.setCancelable(true);
		d.setCanceledOnTouchOutside(true);
		DialogsHandler.showDialogWithoutNovigation(d);
	}
}
