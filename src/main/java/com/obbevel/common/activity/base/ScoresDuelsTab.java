/*
 * Shows a full-screen, three-tab score screen (classic, total, duels) for the game named in the
 * launch intent. onCreate registers this activity as the content factory for every tab, so
 * createTabContent builds a ScoreListView per tag. The saved score tab picks the tab selected at
 * start. Tab headers are set to a tenth of the screen height, and their labels may wrap.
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

public class ScoresDuelsTab extends TabActivity implements TabHost.TabContentFactory {

	/**
	 * The TabHost calls this once per tag. total and duels get fixed description strings, and any
	 * other tag gets descMain from the intent, which may be null.
	 */
	public View createTabContent(String tag) {
		String game = getIntent().getExtras().getString("gameName");
		String descMain = getIntent().getExtras().getString("descMain");
		if(game == null){
			finish();
		}
		// A fresh SavesHandler supplies the device id passed to each list.
		SavesHandler savesHandler = new SavesHandler(this, game);
		if("total".equals(tag)){
			return new ScoreListView(ScoresDuelsTab.this, game, tag, savesHandler.getDeviceId(), this.getResources().getString(R.string.total_desc));
		} else if("duels".equals(tag)){
			return new ScoreListView(ScoresDuelsTab.this, game, tag, savesHandler.getDeviceId(), this.getResources().getString(R.string.duel_desc));
		} else {
			return new ScoreListView(ScoresDuelsTab.this, game, tag, savesHandler.getDeviceId(), descMain);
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
		
		// The order of addTab fixes the indexes 0, 1 and 2 that the selection below relies on.
		tabHost.addTab(tabHost.newTabSpec("classic").setIndicator(this.getResources().getString(R.string.top_ten))
				   .setContent(this));
		tabHost.addTab(tabHost.newTabSpec("total").setIndicator(this.getResources().getString(R.string.total_tab))
				   .setContent(this));
		tabHost.addTab(tabHost.newTabSpec("duels").setIndicator(this.getResources().getString(R.string.duel_tab))
				   .setContent(this));
		int tab = 0;

		SavesHandler savesHandler = new SavesHandler(this, game);		
		// Null or classic selects tab 0 and total selects tab 1; any other stored value selects
		// duels at index 2.
		if(savesHandler.getScoreTab() == null || "classic".equals(savesHandler.getScoreTab())){
			tab = 0;
		} else if("total".equals(savesHandler.getScoreTab())){
			tab = 1;
		} else {
			tab = 2;	
		}
		
		tabHost.setCurrentTab(tab);
		ICommonHandler handler = DataProvider.getInstance().getCommonHandler();
		// Display metrics come from the common handler's context, which is cast to Activity and so
		// must be one.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)handler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		for(int i=0; i< 3; i++){
			try{
				// On a display 1920 pixels high, each tab header becomes 192 pixels tall.
				tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = metrics.heightPixels / 10;
				// The label at child index 1 of the indicator layout is allowed to wrap; other
				// layout kinds keep their single line.
				if(tabHost.getTabWidget().getChildAt(i) instanceof LinearLayout){
					((TextView)((LinearLayout)tabHost.getTabWidget().getChildAt(i)).getChildAt(1)).setSingleLine(false);
				} else if(tabHost.getTabWidget().getChildAt(i) instanceof RelativeLayout){			
					((TextView)((RelativeLayout)tabHost.getTabWidget().getChildAt(i)).getChildAt(1)).setSingleLine(false);
				}
			} catch (Exception e) {
				// After the first failure the remaining tabs keep their default headers, and the
				// error is only logged.
				e.printStackTrace();
				break;
			}
		}

	}

}
