/*
 * Base activity for games that opens the score screens. Both showRecords overloads first store the
 * requested score tab in saves, then either launch a tab activity or show a dialog. Subclasses
 * must set saves before either call and supply getDescMain, where 0 means no description resource.
 */
package com.obbevel.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.activity.base.ScoresDuelsTab;
import com.obbevel.common.activity.base.ScoresTotalTab;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.ScoreDialog;

public abstract class ObbevelBaseActivity extends Activity implements IGameHandler {

	protected SavesHandler saves;

	@SuppressLint("NewApi")
	public Drawable getDrawableResource(int id){
		return getResources().getDrawable(id, getTheme());
	}	

	protected abstract int getDescMain();

	/**
	 * Picks between the two-tab and three-tab score activities; subclasses return true to get the
	 * duels tab.
	 */
	protected boolean isSupportDuels(){
		return false;
	}

	@Override
	public void showRecords(String scoreType, boolean forClassic) {
		saves.setScoreTab(scoreType);
		Bundle bundle = new Bundle();
		bundle.putString("gameName", DataProvider.getInstance().getGameName());
		// A zero resource id leaves descMain out of the bundle, so the tab activity reads null for
		// it.
		if(getDescMain() != 0){
			String descMain = this.getResources().getString(getDescMain());
			bundle.putString("descMain", descMain);
		}
		Intent intent;
		if(!isSupportDuels()){
			intent = new Intent(getBaseContext(), ScoresTotalTab.class);
		} else {
			intent = new Intent(getBaseContext(), ScoresDuelsTab.class);
		}
		intent.putExtras(bundle);
		// With request code 2 the launched screen's result comes back to this activity's
		// onActivityResult; otherwise no result is delivered.
		if(forClassic){
			startActivityForResult(intent, 2);
		} else {
			startActivity(intent);
		}
	}

	@Override
	public void showRecords(String scoreType, boolean forClassic, boolean newDialog){
		saves.setScoreTab(scoreType);
		String descMain = null;
		if(getDescMain() != 0){
			descMain = this.getResources().getString(getDescMain());
		}
		// The same tab choice is passed on, and descMain stays null when getDescMain returns 0.
		ScoreDialog.showScoreTotalTabDialog(isSupportDuels(), newDialog, descMain);
	}

}
