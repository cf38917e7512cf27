/*
 * Builds the three duel dialogs in code on top of XML layouts. showNameDialog asks for a player
 * name, stores it and then opens showDuelDialog, whose OK button calls duelService.startDuel().
 * showDuelFinishDialog shows a result and returns to the game through activity.start(false). Each
 * dialog is a translucent, untitled Dialog on the common handler's context, sized from the screen
 * width and styled with the dialog font. Each one is made non-cancelable and shown through
 * DialogsHandler.showDialogWithoutNovigation.
 */
package com.obbevel.common.duel;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.dialogs.DialogSettings;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.duel.service.DuelService;
import com.obbevel.common.popup.PopupManager;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.ui.AutoResizeTextViewNew;

public class DuelDialogs {	
        
    /**
     * Shows the confirmation before a duel: the description states the move limit, Cancel only
     * closes the dialog, and OK closes it and starts the duel through duelService.
     */
    public static void showDuelDialog(final ObbevelActivity activity, final DuelService duelService) {
    	
    	final Dialog dialog;

    	DataProvider dp = DataProvider.getInstance();

    	ICommonHandler commonHandler = dp.getCommonHandler();
    	DisplayMetrics dm = new DisplayMetrics();

    	dialog = new Dialog(commonHandler.getContext(), android.R.style.Theme_Translucent);
    	// The cast requires the common handler's context to be an Activity, or a
    	// ClassCastException is thrown; getMetrics fills dm with the real screen size.
    	Activity act = (Activity)commonHandler.getContext();
    	act.getWindowManager()
		.getDefaultDisplay()
		.getMetrics(dm);
    	int screenWidth=dm.widthPixels;
    	Window dialogWindow = dialog.getWindow();
    	// Multiplying before dividing keeps integer precision: on a 1080 px wide screen the dialog
    	// is 1080*10/13 = 830 px wide and 1080*8/12 = 720 px tall.
    	dialogWindow.setLayout(screenWidth*10/13, screenWidth*8/12);
    	// Android requires window features to be requested before setContentView adds content,
    	// otherwise it throws.
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.duel_start);

    	//set Title
    	AutoResizeTextViewNew title = (AutoResizeTextViewNew)dialog.findViewById(R.id.duel_title);
    	title.setTextSize(200);
    	title.setTypeface(dp.getCommonHandler().getDialogFont());
    	// The title spans the full dialog width; on a 1080 px screen it is 1080/7 = 154 px tall.
    	LinearLayout.LayoutParams lloParams = new LinearLayout.LayoutParams(screenWidth*10/13, screenWidth/7);
    	title.setLayoutParams(lloParams);
    	title.setPadding(screenWidth/20, screenWidth/40, screenWidth/20, 0);
    	title.setGravity(Gravity.CENTER_HORIZONTAL);

    	//set Description
    	AutoResizeTextViewNew desc = (AutoResizeTextViewNew)dialog.findViewById(R.id.duel_text);
    	desc.setSingleLine(false);
    	// The string resource's format specifier receives DUEL_MAX_MOVES (50), so the text always
    	// matches the limit DuelManager enforces.
    	String s = String.format(activity.getResources().getString(R.string.duel_dialog_text), DuelManager.DUEL_MAX_MOVES);
    	desc.setText(s);
    	desc.setTextSize(200);
    	desc.setTypeface(dp.getCommonHandler().getDialogFont());
    	lloParams = new LinearLayout.LayoutParams(screenWidth*10/13, screenWidth/3);
    	desc.setPadding(screenWidth/25, 0,screenWidth/25, 0);
    	desc.setLayoutParams(lloParams);
    	desc.setGravity(Gravity.START);

    	//cancel button
    	Button duel_cancel = (Button)dialog.findViewById(R.id.duel_cancel);
     	duel_cancel.setShadowLayer(3, -1, 2, Color.BLACK);
     	duel_cancel.setBackgroundDrawable(commonHandler.getContext().getResources().getDrawable(R.drawable.button));
     	duel_cancel.setTypeface(dp.getCommonHandler().getDialogFont());
     	duel_cancel.setGravity(Gravity.CENTER);
     	
     	OnClickListener cancelClick = new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				dialog.cancel();
 			}
 		};
     	
 		duel_cancel.setOnClickListener(cancelClick);
 		LinearLayout.LayoutParams cancelLparams = DialogSettings.setOneDialogParamsMenuLeft(dm);
 		// A small bottom gap scaled to the screen, for example 1080/200 = 5 px.
 		cancelLparams.bottomMargin=dm.widthPixels/200;
 		duel_cancel.setLayoutParams(cancelLparams);
     	
 	
     	//ok button
     	Button duel_ok = (Button)dialog.findViewById(R.id.duel_ok);
     	duel_ok.setShadowLayer(3, -1, 2, Color.BLACK);
     	duel_ok.setBackgroundDrawable(commonHandler.getContext().getResources().getDrawable(R.drawable.button));
     	duel_ok.setTypeface(dp.getCommonHandler().getDialogFont());
     	duel_ok.setGravity(Gravity.CENTER);

     	OnClickListener okClick = new OnClickListener() {
     		
     		@Override
     		public void onClick(View v) {
     			// The dialog is closed before the duel starts, so the duel's own UI is not shown
     			// underneath it.
     			dialog.cancel();
     			
    			duelService.startDuel();
     		} 			
    	};
    	
    	duel_ok.setOnClickListener(okClick);
    	
    	LinearLayout.LayoutParams okLparams = DialogSettings.setOneDialogParamsMenuRight(dm);
 		okLparams.bottomMargin=dm.widthPixels/200;
 		duel_ok.setLayoutParams(okLparams);
  	
 		// Measures both buttons and keeps the smaller size for both, so the labels match. For
 		// example, sizes of 18 and 22 both become 18.
 		ObbevelActivity a = (ObbevelActivity)dp.getCommonHandler();
 		float okTS = a.getButtonTextSize(duel_cancel);
 		float cancelTS = a.getButtonTextSize(duel_ok);
 		if(cancelTS < okTS) {
 			okTS = cancelTS;
 		}
 		duel_cancel.setTextSize(okTS);
 		duel_ok.setTextSize(okTS);
 		
 		// Together these stop the back key and outside touches from closing the dialog, so only
 		// the two buttons can close it.
 		dialog.setCancelable(false);
    	dialog.setCanceledOnTouchOutside(false);
    	DialogsHandler.showDialogWithoutNovigation(dialog);
    }
    
    /**
     * Shows a one-button result dialog on the connecterror layout. title and okText are string
     * resource IDs, while desc is literal text.
     */
    public static void showDuelFinishDialog(final ObbevelActivity activity, final int title, final String desc,
    		final int okText) {
    	
    	final Dialog dialog;

    	DataProvider dp = DataProvider.getInstance();

    	ICommonHandler commonHandler = dp.getCommonHandler();
    	DisplayMetrics dm = new DisplayMetrics();

    	dialog = new Dialog(commonHandler.getContext(), android.R.style.Theme_Translucent);
    	Activity act = (Activity)commonHandler.getContext();
    	act.getWindowManager()
		.getDefaultDisplay()
		.getMetrics(dm);
    	int screenWidth=dm.widthPixels;
    	Window dialogWindow = dialog.getWindow();
    	dialogWindow.setLayout(screenWidth*10/13, screenWidth*8/12);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.connecterror);

    	//set Title
    	AutoResizeTextViewNew error_title = (AutoResizeTextViewNew)dialog.findViewById(R.id.error_title);
    	error_title.setTextSize(200);
    	error_title.setTypeface(dp.getCommonHandler().getDialogFont());
    	LinearLayout.LayoutParams lloParams = new LinearLayout.LayoutParams(screenWidth*10/13, screenWidth/7);
    	error_title.setLayoutParams(lloParams);
 		error_title.setText(title);
    	error_title.setPadding(screenWidth/20, screenWidth/40, screenWidth/20, 0);
    	error_title.setGravity(Gravity.CENTER_HORIZONTAL);

    	//set Description
    	AutoResizeTextViewNew error_text = (AutoResizeTextViewNew)dialog.findViewById(R.id.error_text);
    	error_text.setSingleLine(false);
    	error_text.setTextSize(200);
    	error_text.setText(desc);
    	error_text.setTypeface(dp.getCommonHandler().getDialogFont());
    	lloParams = new LinearLayout.LayoutParams(screenWidth*10/13, screenWidth/3);
    	error_text.setPadding(screenWidth/25, 0,screenWidth/25, 0);
    	error_text.setLayoutParams(lloParams);
    	error_text.setGravity(Gravity.CENTER);

     	//ok button
    	Button error_close = (Button)dialog.findViewById(R.id.error_close);
    	error_close.setShadowLayer(3, -1, 2, Color.BLACK);
    	error_close.setText(okText);
    	error_close.setBackgroundDrawable(commonHandler.getContext().getResources().getDrawable(R.drawable.button));
    	error_close.setTypeface(dp.getCommonHandler().getDialogFont());
    	error_close.setGravity(Gravity.CENTER);

    	OnClickListener okClick = new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dialog.cancel();
    				// After closing, hands control back to the activity with start(false).
    				activity.start(false);
    			}
    	};

    	error_close.setOnClickListener(okClick);
    	
    	// Uses single-button layout params, unlike the left/right pair in showDuelDialog.
    	LinearLayout.LayoutParams okLparams = DialogSettings.setOneDialogParams(dm);
    	error_close.setLayoutParams(okLparams);

    	ObbevelActivity a = (ObbevelActivity)dp.getCommonHandler();
    	float okTS = a.getButtonTextSize(error_close);
     	error_close.setTextSize(okTS);
 		
 		dialog.setCancelable(false);
    	dialog.setCanceledOnTouchOutside(false);
    	DialogsHandler.showDialogWithoutNovigation(dialog);
    }
    
    /**
     * Asks for the player's name before a duel. nameDuelService receives the accepted name, and
     * duelService is only passed on to showDuelDialog. displaysMetrics is used as given, not
     * re-queried.
     */
    public static void showNameDialog(
    		final ObbevelActivity activity, 
    		final DuelService duelService, 
    		final SavesHandler saves, 
    		final DisplayMetrics displaysMetrics,
    		final DuelService nameDuelService) {    	
    	final Dialog dialog;
    	DataProvider dp = DataProvider.getInstance();
    	ICommonHandler commonHandler = dp.getCommonHandler();

    	dialog = new Dialog(commonHandler.getContext(), android.R.style.Theme_Translucent);
    	int screenWidth=displaysMetrics.widthPixels;   
    

    	// Collects both action buttons so the loop below can find the longest label and apply the
    	// shadow to each.
    	final Button[] ACTION_BUTTONS = {null, null};

    	Window dialogWindow = dialog.getWindow();
    	// This dialog is smaller than the duel dialog: 1080 px gives 1080*11/15 = 792 by 1080*7/11
    	// = 687 px.
    	dialogWindow.setLayout(screenWidth*11/15, screenWidth*7/11);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.submit_score);

    	AutoResizeTextViewNew title = (AutoResizeTextViewNew)dialog.findViewById(R.id.submit_score_title);
    	title.setTextSize(200);
    	title.setTypeface(dp.getCommonHandler().getDialogFont());
    	LinearLayout.LayoutParams lloParams = new LinearLayout.LayoutParams(screenWidth*11/15, screenWidth*2/15);
    	title.setLayoutParams(lloParams);
    	title.setPadding(screenWidth/20, screenWidth/40, screenWidth/20, 0);
    	title.setGravity(Gravity.CENTER_HORIZONTAL);

    	AutoResizeTextViewNew name_view = (AutoResizeTextViewNew)dialog.findViewById(R.id.submit_score_name);
    	name_view.setTextColor(Color.parseColor("#ffffff"));
    	name_view.setTextSize(200);
    	name_view.setTypeface(dp.getCommonHandler().getDialogFont());        	
    	name_view.setPadding(screenWidth/8, 0,screenWidth/8, 0);

    	// The name row is 12/15 of the screen width, wider than the dialog's 11/15 (864 vs 792 px
    	// on a 1080 px screen).
    	lloParams = new LinearLayout.LayoutParams(screenWidth*12/15, screenWidth/6);

    	name_view.setLayoutParams(lloParams);
    	

    	final EditText nameEdit = (EditText)dialog.findViewById(R.id.submit_score_edit);
 		
    	// Prefills the field with the name saved the last time a name was accepted.
    	nameEdit.setText(saves.getSavedNameForScore());
    	
    	nameEdit.setBackgroundResource(R.drawable.edittext_border);
    	
    	nameEdit.setSingleLine(true);
    	// Only a key-down Enter is handled and consumed; any other key returns false and keeps its
    	// default behaviour.
    	nameEdit.setOnKeyListener(new OnKeyListener() {
    		
    		@Override
    		public boolean onKey(View v, int keyCode, KeyEvent event) {
    			if ((event.getAction() == KeyEvent.ACTION_DOWN)
    					&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
    				// Accepts 3 to 25 characters inclusive: "Al" (2) shows the error popup, while
    				// "Alex" (4) is accepted.
    				if(nameEdit.getText().toString().length() < 3 || nameEdit.getText().toString().length() > 25) {
    					// The popup is anchored to the activity's mainMenu view and uses white
    					// text, unlike the gray text of the OK button path.
    					PopupManager.showPopupTop(activity, activity.findViewById(R.id.mainMenu), 
    							activity.getResources().getString(R.string.name_error), 
    	        				Color.WHITE, 20, 1000, null);
    				}  else {
    					// Dismisses first, then stores the name on the service and in the saves
    					// before opening the duel dialog, so the new dialog already has the name.
    					dialog.dismiss();
    					nameDuelService.setName(nameEdit.getText().toString());
    					saves.setSavedNameForScore(nameEdit.getText().toString());
    					showDuelDialog(activity, duelService);
    				}
    				return true;
    			}
    			return false;
    		}
    	});
 		
    	Button ok = (Button)dialog.findViewById(R.id.submit_score_ok);
    	ok.setTypeface(dp.getCommonHandler().getDialogFont());
    	ok.setGravity(Gravity.CENTER);
    	ACTION_BUTTONS[0] = ok;
    	OnClickListener okClick = new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			// The OK button checks only the minimum length of 3 (the field takes at most 25).
    			if(nameEdit.getText().toString().length() < 3) {
    				PopupManager.showPopupTop(activity, activity.findViewById(R.id.mainMenu), 
    						activity.getResources().getString(R.string.name_error), 
    						Color.GRAY, 20, 1000, null);
    			} else {
    				dialog.dismiss();
    				nameDuelService.setName(nameEdit.getText().toString());
    				saves.setSavedNameForScore(nameEdit.getText().toString());  
    				showDuelDialog(activity, duelService);
    			}
    		}
    	};

    	ok.setOnClickListener(okClick);

    	Button cancel = (Button)dialog.findViewById(R.id.submit_score_cancel);
    	cancel.setTypeface(dp.getCommonHandler().getDialogFont());
    	cancel.setGravity(Gravity.CENTER);
    	ACTION_BUTTONS[1] = cancel;
    	OnClickListener cancelClick = new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Cancel saves no name and opens no duel dialog.
    			dialog.dismiss();
    		}
    	};

    	cancel.setOnClickListener(cancelClick);

    	// A single params object is shared by both buttons, so they get the same size.
    	LinearLayout.LayoutParams lparams = DialogSettings.setDialogParams(displaysMetrics, false);
    	ok.setLayoutParams(lparams);

    	cancel.setLayoutParams(lparams);
       		
    	int longest = 0;
    	int longestIndex = 0;
    	for(int i=0; i<ACTION_BUTTONS.length; i++) {
    		// The strict comparison keeps the earlier button on a tie. With "OK" (2) and "Cancel"
    		// (6), index 1 wins.
    		if(ACTION_BUTTONS[i].getText().length() > longest) {
    			longest = ACTION_BUTTONS[i].getText().length();
    			longestIndex = i;
    		}
    		ACTION_BUTTONS[i].setShadowLayer(3, -1, 2, Color.BLACK);

    	}
    	ObbevelActivity a = (ObbevelActivity)dp.getCommonHandler();
		// The size measured for the longest label is applied to both buttons so they match.
		float textSize = a.getButtonTextSize(ACTION_BUTTONS[longestIndex]);
    	ok.setTextSize(textSize);
    	cancel.setTextSize(textSize);
    	
    	dialog.setCancelable(false);
    	DialogsHandler.showDialogWithoutNovigation(dialog);
    }
}
