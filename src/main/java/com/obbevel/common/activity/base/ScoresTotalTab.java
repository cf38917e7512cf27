/*
 * Shows a full-screen, two-tab score screen (classic and total) for the game named in the launch
 * intent. This activity is the content factory for both tabs, so createTabContent builds one
 * ScoreListView per tag. The saved score tab picks the starting tab. Tab headers are set to a
 * tenth of the screen height, with labels that may wrap.
 */
package com.obbevel.common.activity.base;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.ScoreListView;

public class ScoresTotalTab extends TabActivity implements TabHost.TabContentFactory {

	/**
	 * The total tag gets a fixed description string, and any other tag (classic) gets descMain
	 * from the intent, which may be null.
	 */
	public View createTabContent(String tag) {
		String game = getIntent().getExtras().getString("gameName");
		String descMain = getIntent().getExtras().getString("descMain");
		if(game == null){
			finish();
		}
		SavesHandler savesHandler = new SavesHandler(this, game);
		if("total".equals(tag)){
			return new ScoreListView(ScoresTotalTab.this, game, tag, savesHandler.getDeviceId(), this.getResources().getString(R.string.total_desc));
		} else {
			return new ScoreListView(ScoresTotalTab.this, game, tag, savesHandler.getDeviceId(), descMain);
		}
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		String game = getIntent().getExtras().getString("gameName");
		if(game == null){
			finish();
		}
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);

		TabHost tabHost = getTabHost();
		
		// The order of addTab fixes indexes 0 and 1 for the selection below.
		tabHost.addTab(tabHost.newTabSpec("classic").setIndicator(this.getResources().getString(R.string.top_ten))
				   .setContent(this));
		tabHost.addTab(tabHost.newTabSpec("total").setIndicator(this.getResources().getString(R.string.total_tab))
				   .setContent(this));
		int tab = 0;

		SavesHandler savesHandler = new SavesHandler(this, game);		
		// Any stored value other than null or classic, duels included, selects the total tab.
		if(savesHandler.getScoreTab() == null || "classic".equals(savesHandler.getScoreTab())){
			tab = 0;
		} else {
			tab = 1;
		}
		tabHost.setCurrentTab(tab);
		
		// All header resizing shares one try block, so a failure in getInstance or on either tab
		// stops the rest, and the error is only logged.
		try {
			ICommonHandler handler = DataProvider.getInstance().getCommonHandler();
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity)handler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

			for(int i=0; i< 2; i++){
				// On a display 1920 pixels high, each tab header becomes 192 pixels tall.
				tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = metrics.heightPixels / 10;
				if(tabHost.getTabWidget().getChildAt(i) instanceof LinearLayout){
					((TextView)((LinearLayout)tabHost.getTabWidget().getChildAt(i)).getChildAt(1)).setSingleLine(false);
				} else if(tabHost.getTabWidget().getChildAt(i) instanceof RelativeLayout){			
					((TextView)((RelativeLayout)tabHost.getTabWidget().getChildAt(i)).getChildAt(1)).setSingleLine(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
