/*
 * Shares level codes and loads levels from codes. showShareDialog(Context) reuses a code cached in
 * saves under "levelcontent=" plus levelContent. If none is cached, it fetches one on a background
 * thread, caches it and tells the listener. Either way it shows a dialog whose button opens the
 * system share chooser through runShare. The two load methods show a wait dialog and start a
 * loader thread whose Handler, created on the calling thread, dismisses the dialog and passes the
 * result to the listener. Each background request uses the device id from saves.
 */
package com.obbevel.common.share;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.dialogs.DialogSettings;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.ui.AutoResizeTextViewNew;

public class ShareDataHandler {

	/**
	 * Receives each load result, including null on failure, and each newly obtained share code.
	 */
	ShareResultListener listener;

	String gameName;
	String levelContent;
	SavesHandler saves;

	public ShareDataHandler(ShareResultListener listener, SavesHandler saves, String gameName, String levelContent) {
		this.listener = listener;
		this.gameName = gameName;
		this.levelContent = levelContent;
		this.saves = saves;
	}

	/**
	 * Records the share event and sets the "sharegame" flag before sending. The body string is
	 * formatted with the code, the game name and the code again; the subject is formatted with the
	 * app name. The chooser lets the user pick any app that accepts plain text.
	 */
	private void runShare(final String code) {
		DataProvider provider = DataProvider.getInstance();
		final ICommonHandler commonHandler = provider.getCommonHandler();

		EventTracker.getInstance().trackEvent("ShareLevel", "SendCode", code, 1L);
		saves.setBooleanParam("sharegame", true);

		Intent shareInt = new Intent();
		shareInt.setAction(Intent.ACTION_SEND);

		shareInt.putExtra(android.content.Intent.EXTRA_TEXT, String.format(commonHandler.getContext().getResources()
				.getString(R.string.share_send_text), code, provider.getGameName(), code));
		shareInt.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(commonHandler.getContext().getResources()
				.getText(R.string.share_send_subj)
				+ "", commonHandler.getContext().getResources().getText(R.string.app_name)));

		shareInt.setType("text/plain");
		commonHandler.getContext().startActivity(
				Intent.createChooser(shareInt, commonHandler.getContext().getResources()
						.getText(R.string.send_to)));
	}

	/**
	 * The wait dialog is indeterminate. The listener is notified even when the result is null, and
	 * only then does the failure dialog show, with the code in its message.
	 */
	public void loadSharedLevel(final Context context, final String levelCode) {
		final ProgressDialog waitDialog = ProgressDialog.show(context, "", context.getResources().getString(
				R.string.wait_for_service_reply), true);

		Log.v("TestGame", "" + levelCode + " c");
		new ShareLevelLoadThread(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				waitDialog.dismiss();
				listener.notifyLevelLoaded(msg.obj, levelCode);
				if (msg.obj == null)
					DialogsHandler.showInfoDialog(R.string.level_loading, String.format(context.getResources()
							.getString(R.string.level_loading_fail), levelCode), R.string.dialog_ok, Gravity.CENTER,
							false);
			}
		}, gameName, saves.getDeviceId(), levelCode).start();
	}

	/**
	 * Same flow as loadSharedLevel, but it fetches through TestLevelLoadThread.
	 */
	public void loadTestLevel(final Context context, final String levelCode) {
		final ProgressDialog waitDialog = ProgressDialog.show(context, "", context.getResources().getString(
				R.string.wait_for_service_reply), true);
		new TestLevelLoadThread(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				waitDialog.dismiss();
				listener.notifyLevelLoaded(msg.obj, levelCode);
				if (msg.obj == null)
					DialogsHandler.showInfoDialog(R.string.level_loading, String.format(context.getResources()
							.getString(R.string.level_loading_fail), levelCode), R.string.dialog_ok, Gravity.CENTER,
							false);
			}
		}, gameName, saves.getDeviceId(), levelCode).start();

	}

	/**
	 * The cache key combines the prefix and the level content; for content "abc" the key is
	 * "levelcontent=abc". The code is shown in yellow between the two text resources.
	 */
	public void showShareDialog(final Context context) {
		Spanned s;
		if (saves.getStringParam("levelcontent=" + levelContent, null) != null) {
			s = Html.fromHtml(context.getResources().getString(R.string.level_share_text1) + " <font color=yellow>"
					+ saves.getStringParam("levelcontent=" + levelContent, null) + "</font>.<br>"
					+ context.getResources().getString(R.string.level_share_text2));
			showShareDialog(R.string.share_level_title, s, R.string.level_share_button, Gravity.CENTER,
					"" + saves.getStringParam("levelcontent=" + levelContent, null));
		} else {
			final ProgressDialog waitDialog = ProgressDialog.show(context, "", context.getResources().getString(
					R.string.wait_for_service_reply), true);
			// On success the listener hears the code before it is cached and shown. On failure
			// nothing is cached, so the next call asks the service again.
			new ShareLevelGetCodeThread(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					waitDialog.dismiss();
					System.out.println("Share22:" + msg.obj);

					if (msg.obj != null) {
						Spanned s1 = Html.fromHtml(context.getResources().getString(R.string.level_share_text1)
								+ " <font color=yellow>" + msg.obj + "</font>.<br>"
								+ context.getResources().getString(R.string.level_share_text2));
						listener.currentLevelShared("" + msg.obj);
						saves.setStringParam("levelcontent=" + levelContent, "" + msg.obj);
						showShareDialog(R.string.share_level_title, s1, R.string.level_share_button, Gravity.CENTER, ""
								+ msg.obj);
					} else {
						DialogsHandler.showInfoDialog(R.string.share_level_title, R.string.level_share_failed,
								R.string.dialog_ok, false);
					}
				}
			}, gameName, saves.getDeviceId(), levelContent).start();
		}
	}

	/**
	 * width*11/14 uses integer division before the 1.15 factor. With width 1080 the dialog is
	 * 848*1.15 = 975 wide and 1056*1.15 = 1214 high after truncation. The text area is 675*1.15 =
	 * 776 square, and the title is 135*1.15 = 155 high.
	 */
	public void showShareDialog(int titleId, Spanned message, int buttonTextId, int gravity, final String code) {
		final DataProvider provider = DataProvider.getInstance();

		final ICommonHandler commonHandler = provider.getCommonHandler();
		final Dialog dialog = new Dialog(commonHandler.getContext(), android.R.style.Theme_Translucent);

		float coef = 1.15F;

		DisplayMetrics displayMetrics = new DisplayMetrics();

		((Activity) commonHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int width = displayMetrics.widthPixels;

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the connecterror layout, so the title, text and button are found by its ids.
		dialog.setContentView(R.layout.connecterror);

		final LinearLayout.LayoutParams dlgparams = new LinearLayout.LayoutParams(
				(int) (width * 11 / 14 * coef), (int) (width * 8.8 / 9.0
						* coef));
		dialog.getWindow().setLayout((int) (width * 11 / 14 * coef),
				(int) (width * 8.8 / 9.0 * coef));

		dlgparams.gravity = Gravity.CENTER;

		dialog.getWindow().findViewById(R.id.connect_error).setLayoutParams(dlgparams);

		AutoResizeTextViewNew dialogTitle = (AutoResizeTextViewNew) dialog.findViewById(R.id.error_title);

		dialogTitle.setTextSize(200);
		dialogTitle.setTypeface(DataProvider.getInstance().getCommonHandler().getDialogFont());

		dialogTitle.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 11 / 14 * coef),
				(int) (width / 8 * coef)));

		dialogTitle.setText(titleId);

		dialogTitle.setPadding(width / 15, width / 50, width / 15, width / 40);
		dialogTitle.setGravity(Gravity.LEFT);

		AutoResizeTextViewNew dialogText = (AutoResizeTextViewNew) dialog.findViewById(R.id.error_text);

		dialogText.setSingleLine(false);
		// The one-argument setTextSize is in sp, so width 1080 gives 72 sp.
		dialogText.setTextSize(width / 15);
		dialogText.setTypeface(DataProvider.getInstance().getCommonHandler().getDialogFont());

		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams((int) (width * 10 / 16 * coef),
				(int) (width / 1.6 * coef));

		layout.gravity = Gravity.CENTER;

		dialogText.setPadding(width / 25, 0, width / 25, 0);

		dialogText.setLayoutParams(layout);

		dialogText.setGravity(gravity);
		dialogText.setText(message);

		final Button closeBut = (Button) dialog.findViewById(R.id.error_close);

		closeBut.setText(buttonTextId);

		closeBut.setTypeface(DataProvider.getInstance().getCommonHandler().getDialogFont());

		closeBut.setGravity(Gravity.CENTER);

		// The dialog closes before the share chooser opens, and the code captured in this call is
		// what gets sent.
		closeBut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
				runShare(code);
			}
		});

		closeBut.setLayoutParams(DialogSettings.setOneDialogParams(displayMetrics));

		// The common handler must also be an ObbevelActivity, for button sizing and animation.
		final ObbevelActivity act = (ObbevelActivity) provider.getCommonHandler();

		closeBut.setTextSize(act.getButtonTextSize(closeBut));

		act.animateButton(closeBut);

		// Dismissing with back or an outside touch cancels without sharing, because runShare runs
		// only from the button.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		DialogsHandler.showDialogWithoutNovigation(dialog);
	}

}
