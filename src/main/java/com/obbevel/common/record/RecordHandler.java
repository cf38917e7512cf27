/*
 * Handles the end of a game, the player's best and lifetime total scores, and the dialogs that
 * show, submit and configure them. finishGame updates the saved records through SavesHandler and
 * opens a result dialog whose buttons either restart play or lead to submitToGlobal, which asks
 * for a name and hands off to submitRecord. submitRecord sends the board and total scores on
 * ScoreSubmitThread workers, then either calls showRecords or opens a connection-error dialog. A
 * global saved value of -1 marks a score as not sent, and showHighScoreDialog reads that marker to
 * decide whether to offer a send button. The int and long variants follow the same flow, and every
 * dialog is sized from the screen width in the shared displayMetrics field, which each method
 * refreshes before use.
 */
package com.obbevel.common.record;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.obbevel.common.Game;
import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.ObbevelBaseActivity;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.dialogs.DialogSettings;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.GlobalPositionServiceOptimal;
import com.obbevel.common.score.PositionRetrieveThread;
import com.obbevel.common.score.ScoreService;
import com.obbevel.common.score.ScoreSubmitThread;
import com.obbevel.common.sound.MusicManager;
import com.obbevel.common.sound.SoundManager;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.tracking.ObbevelCBAndTrackActivity;
import com.obbevel.common.tracking.TrackingHelper;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.common.vibro.VibroManager;

import java.util.ArrayList;

/**
 * One instance holds the saves and ad handler it was built with. Everything else comes from the
 * DataProvider singleton's common handler, whose context must be an Activity, because each dialog
 * builder casts it to read the display size. The dialogs are built in code on top of inflated
 * layouts, with nearly every size worked out as a fraction of the screen width.
 */
public class RecordHandler {

    /**
     * Game mode codes accepted by finishGame. Each code selects a different saved best to compare
     * against: classic, timed, or timed 7x7. Any other value matches none of the checks there, so
     * no new record can be found for it.
     */
    public static final int GAME_MODE_CLASSIC = 100;
    public static final int GAME_MODE_TIME = 101;
    public static final int GAME_MODE_TIME2 = 102;

    /**
     * Persistent store for scores, names and settings. Its global score values are set to -1 when
     * a submission failed or was cancelled, or when a new game starts after a result dialog.
     * showHighScoreDialog reads those values.
     */
    public SavesHandler saves;

    protected AdHandler adHandler;
    /**
     * Screen metrics shared by every dialog builder here and by the DialogSettings helpers they
     * call. Each method reassigns it from the activity's default display before computing sizes,
     * so it always holds the values read by the latest call.
     */
    protected DisplayMetrics displayMetrics = null;
    protected boolean useLong = false;
    public RecordHandler(SavesHandler saves, AdHandler adHandler, boolean useLong)
    {
        this(saves,adHandler);
        this.useLong = useLong;
    }
    public RecordHandler(SavesHandler saves, AdHandler adHandler)
    {
        this.saves = saves;
        this.adHandler = adHandler;
    }
    /**
     * Asks the score server for the player's classic world position and stores it in saves. The
     * request runs on a PositionRetrieveThread, and the reply comes back through the Handler as
     * msg.obj. Nothing is stored when the device is offline, when the reply is null, or when the
     * reply is not an integer, because the parse exception is caught and printed.
     */
    private void checkWorldPosition() {

        // The query is keyed by the current saved best and the "classic" board. It therefore has
        // to run after finishGame has stored the new best, which is the order finishGame uses.
        final ScoreService serv = new ScoreService(saves.getSavedScore(), saves.getGameName(), "classic");

        // isOnline answers through a callback, and the retrieval thread is started only for a true
        // answer.
        ObbevelActivity.isOnline(isOnline -> {
            if(isOnline) {
                new PositionRetrieveThread(new Handler() {
                    public void handleMessage(Message msg) {
                        if (msg.obj != null) {
                            String text = msg.obj + "";
                            int n;
                            try {

                                // Example: a reply of "0" becomes position 1 and "41" becomes 42.
                                // A negative reply such as -1 is stored unchanged.
                                n = Integer.parseInt(text);
                                // non-negative positions are zero based
                                if (n >= 0) {
                                    n += 1;
                                    saves.setSavedPosition(n);
                                } else
                                    saves.setSavedPosition(n);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, serv).start();
            }
        });

    }
    /**
     * Finds a text size for a label by growing it one unit at a time from 0 until the measured
     * bounds of its text no longer fit a region taken from its layout params. The region is 80% of
     * the width left after horizontal padding, and one third of the set height. The view must
     * therefore already carry explicit pixel dimensions. The value returned is the first size that
     * overflows, and the view is left set to that size. Callers multiply the result by their own
     * factor.
     */
    public static float getTextSize(TextView thisText)
    {
        float retTextSize;
        int regionHeight, regionWidth, textHeight, textWidth;

        // Example: a width of 900 with 40 px padding on each side gives (900-80)*0.8 = 656 px, and
        // a height of 120 gives 40 px. If the params hold a negative constant such as
        // MATCH_PARENT, the region is negative, the loop below never starts, and 0 is returned.
        regionWidth = (int) ((thisText.getLayoutParams().width - thisText.getPaddingLeft() - thisText.getPaddingRight())*0.8);
        regionHeight = thisText.getLayoutParams().height/3;

        retTextSize = 0;

        // setTextSize with a bare number uses scaled-pixel units, while the bounds below are
        // measured in pixels. The size found therefore depends on the device's density and font
        // scale.
        thisText.setTextSize((int)retTextSize);
        // Seeds the fit flags with a 1x1 text, so the loop runs at least once whenever both
        // regions are at least 1 px.
        textHeight = 1;
        textWidth = 1;
        boolean goodHeight = (textHeight <= regionHeight), goodWidth = (textWidth <= regionWidth);
        // grow the text size until the text no longer fits the region
        while(goodHeight & goodWidth)
        {
            retTextSize++;
            thisText.setTextSize((int)retTextSize);
            Paint textPaint = thisText.getPaint();
            Rect bounds = new Rect();
            // getTextBounds measures the tight box of the glyphs at the paint's current size,
            // which the line above has just updated.
            textPaint.getTextBounds((String)thisText.getText(), 0, thisText.getText().length(), bounds);
            textHeight = bounds.bottom - bounds.top;
            textWidth = bounds.right - bounds.left;
            goodHeight = (textHeight <= regionHeight);
            goodWidth =  (textWidth <= regionWidth);
        }

        return retTextSize;
    }
    /**
     * Formats the lifetime total score into the total_score_all string. The two leading newlines
     * make it a separate paragraph when it is appended to a result message.
     */
    private String getTotalStringAll()
    {
        String t = DataProvider.getInstance().getCommonHandler().getContext().getResources()
                .getString(R.string.total_score_all);
        return "\n\n"+String.format(t, saves.getSavedTOTALScore());
    }
    /**
     * Does the same for the number of games added to the total, using total_score_game.
     */
    private String getTotalStringGame()
    {
        String t = DataProvider.getInstance().getCommonHandler().getContext().getResources()
                .getString(R.string.total_score_game);
        return "\n\n"+String.format(t, saves.getSavedTOTALGames());
    }

    /**
     * Shortcut for a game that counts toward the total: no sound, the "classic" board name, and
     * addToTotal set. The total is raised, and a result dialog with a submit button appears
     * whenever the game scored anything or set a record.
     */
    public void finishGame(final int totalnum,
                           final int gmode,
                           final Game game,
                           final String addon){
        finishGame(totalnum,gmode,game,addon,false,"classic",true);
    }

    public SavesHandler getSaves() {
        return saves;
    }

    /**
     * True when the ad handler reports its menu ad as loaded. No banner views are touched.
     */
    public boolean hasMenuBanner() {
        return adHandler.isObbevelMenuAdLoaded();
    }
    /**
     * Shows the classic board's high scores, including totals, without banners.
     */
    public void showHighScoreDialog() {
        showHighScoreDialog("classic", true, false);
    }

    public void showSettingsDialog(ObbevelBaseActivity mActivity) {
        showSettingsDialog(mActivity, false);
    }

    /**
     * Sends a named score to the server and reports the outcome. A progress dialog opens at once,
     * and two services are prepared: one for the given board, and one for the "total" board
     * carrying the saved lifetime total. When includeTotal is set, the total is sent first on its
     * own worker. If dismiss is set, the method stops after that, so only the total is sent, and
     * its handler owns the progress dialog and the follow-up screen. Otherwise the board score is
     * sent too, and its handler closes the progress dialog and shows the result.
     */
    public void submitRecord(String name, final int score, final String game, final String addon,
                             final boolean includeTotal, final boolean dismiss, final boolean withBanners) {
        final DataProvider dp = DataProvider.getInstance();
        ICommonHandler ch = dp.getCommonHandler();
        // The progress dialog is indeterminate and not cancelable by the user. Only a reply
        // handler below dismisses it, so the screen waits until a worker answers.
        final ProgressDialog progressDialog = ProgressDialog.show(
                ch.getContext(),
                "",
                ch.getContext().getResources().getString(R.string.wait_for_service_reply),
                true);

        final ScoreService service = new ScoreService(dp.getGameName(),
                game,
                saves.getDeviceId(),
                name,
                score,
                addon);
        // The literal "total" is both the board name sent to the server and the board that
        // showRecords opens after a successful total submission.
        final String total = "total";
        // The addon for the total board is the games count as a string; for example, 37 games
        // gives "37".
        final ScoreService serviceTotal = new ScoreService(dp.getGameName(),
                total,
                saves.getDeviceId(),
                name,
                saves.getSavedTOTALScore(),
                saves.getSavedTOTALGames() + "");
        if (includeTotal) {

            // Reply handler for the total. An arg1 of 1 means the server accepted the score, and
            // any other value is treated as a failure.
            new ScoreSubmitThread(new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    // With dismiss unset, this handler changes only the saved marker. The progress
                    // dialog and the next screen are left to the board-score handler that follows.
                    if(dismiss)
                        progressDialog.dismiss();

                    if (msg.arg1==1) {
                        // On success the global copy mirrors the local total, which clears any -1
                        // marker.
                        saves.setGlobalSavedTOTALScore(saves.getSavedTOTALScore());
                        if(dismiss)
                            ch.showRecords(total, true, withBanners);
                    } else {
                        // The -1 marker records that the total is not on the server, so
                        // showHighScoreDialog will offer to send it again.
                        saves.setGlobalSavedTOTALScore(-1);

                        if(dismiss) {
                            final Dialog dialog = new Dialog(ch.getContext());

                            // The screen width in pixels drives every size below. The shared field
                            // is refreshed here because its last value may come from a different
                            // dialog.
                            displayMetrics = new DisplayMetrics();
                            ((Activity) ch.getContext()).getWindowManager().getDefaultDisplay()
                                    .getMetrics(displayMetrics);
                            final int p = displayMetrics.widthPixels;
                            // A window feature has to be requested before setContentView adds
                            // content; Android throws if the order is reversed.
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                            dialog.setContentView(R.layout.connecterror);

                            AutoResizeTextViewNew messageText = (AutoResizeTextViewNew) dialog
                                    .findViewById(R.id.error_title);
                            messageText.setTextSize(200);
                            messageText.setTypeface(dp.getCommonHandler().getDialogFont());

                            // Example at p = 1080: p*11/14 is integer math giving 848, and times
                            // 1.15 that makes the header 975 px wide. p/8 gives 135, times 1.15 is
                            // 155 px high.
                            messageText.setLayoutParams(new LinearLayout.LayoutParams(
                                    (int)(p*11/14*1.15f),(int)(p/8*1.15f))
                            );

                            messageText.setPadding(p/15, p/50, p/15, p/40);
                            messageText.setGravity(Gravity.LEFT);

                            AutoResizeTextViewNew bodyText = (AutoResizeTextViewNew) dialog
                                    .findViewById(R.id.error_text);
                            // The body text size scales with width, 72 at p = 1080. It is lowered
                            // to p/20, 54, further down.
                            bodyText.setTextSize(p/15);
                            bodyText.setTypeface(dp.getCommonHandler().getDialogFont());
                            LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(
                                    (int)(p*10/13*1.15f),(int)(p/1.6*1.15f));
                            bodyText.setPadding(p/25, 0, p/25, 0);
                            bodyText.setLayoutParams(lpb);

                            bodyText.setGravity(Gravity.CENTER);
                            // A zero-radius transparent shadow clears any text shadow that the
                            // layout or theme applies.
                            bodyText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);

                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                    (int)(p*11/14*1.15f),p*8/11);
                            llp.gravity = Gravity.CENTER;
                            LinearLayout scrollLinear = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
                            // Banners are shown only when all of these hold: the caller asks for
                            // them, at least one exists, and ads are neither switched off globally
                            // nor removed by the player.
                            boolean noAd = ObbevelCBAndTrackActivity.NO_AD_NO_LINKS || saves.isAdRemoved();
                            if(ch.getAdHandler().getBanners()!=null
                                    &&ch.getAdHandler().getBanners().size() >0
                                    &&withBanners&&!noAd) {
                                // Each banner slot is p*8.8/36*1.15 px high, 303 px at p = 1080.
                                // The content gets a top margin equal to all slots combined, 606
                                // px for two banners.
                                int height = (int) (p*8.8/36*1.15f);
                                int alPixels = height*ch.getAdHandler().getBanners().size();
                                llp.setMargins(0,alPixels,0,0);
                                // With banners the window fills the screen height, and a tap on
                                // the surrounding scroll area cancels the dialog through this
                                // listener.
                                scrollLinear.setOnClickListener(new View.OnClickListener(){

                                    @Override
                                    public void onClick(View view) {
                                        dialog.cancel();
                                    }
                                });
                                dialog.getWindow().setLayout((int) (p*11/14 * 1.15f), LayoutParams.MATCH_PARENT);
                                LinearLayout.LayoutParams lpBanners = new LinearLayout.LayoutParams((int)(p*11/14*1.15f),height);
                                for (int i = 0;i < ch.getAdHandler().getBanners().size();i++) {
                                    // A View can have only one parent, and addView throws if the
                                    // child already has one. Each banner is therefore detached
                                    // from wherever it was last shown before it is added here.
                                    if(ch.getAdHandler().getBanners().get(i).getParent()!=null)
                                        ((ViewGroup)ch.getAdHandler().getBanners().get(i).getParent()).removeView(ch.getAdHandler().getBanners().get(i));
                                    scrollLinear.addView(ch.getAdHandler().getBanners().get(i),lpBanners);
                                }
                            }
                            else {
                                // Without banners the window has a fixed height of p*8.8/9*1.15,
                                // which is 1214 px at p = 1080.
                                dialog.getWindow().setLayout((int) (p*11/14 * 1.15f), (int) (p*8.8 / 9 * 1.15f));
                            }

                            //Set sizes
                            llp.gravity = Gravity.CENTER;
                            // Applies the content size, including any banner margin, to the
                            // dialog's root panel.
                            dialog.getWindow().findViewById(R.id.connect_error).
                                    setLayoutParams(llp);
                            // The header is narrowed to p*11/14*1.07, 907 px at p = 1080,
                            // replacing the size set earlier.
                            llp = new LinearLayout.LayoutParams(
                                    (int)(p*11/14*1.07),(int)(p/8*1.15f));
                            messageText.setLayoutParams(llp);
                            llp.gravity = Gravity.CENTER;

                            messageText.setBackgroundResource(R.drawable.bg_header_menu1x);
                            bodyText.setTextSize(p/20);
                            // The body is resized from 954 by 776 px to 776 by 388 px at p = 1080,
                            // with the height halved.
                            lpb = new LinearLayout.LayoutParams(
                                    (int)(p*10/16*1.15f),(int)(p/1.6*1.15f/2));
                            lpb.gravity = Gravity.CENTER;
                            bodyText.setLayoutParams(lpb);
                            Button button = (Button) dialog.findViewById(R.id.error_close);
                            button.setTypeface(dp.getCommonHandler().getDialogFont());
                            button.setGravity(Gravity.CENTER);
                            // Closing the error dialog restarts play through start(true), the same
                            // call the finish dialog's new-game button makes.
                            button.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    ch.start(true);
                                }
                            });
                            // Button params come from DialogSettings using the metrics read above.
                            // The text is then set to the activity's fitted size divided by 1.7.
                            button.setLayoutParams(DialogSettings.setOneDialogParams(displayMetrics));
                            ObbevelActivity h = (ObbevelActivity) DataProvider.getInstance()
                                    .getCommonHandler();
                            float textSize = h.getButtonTextSize(button);
                            h.animateButton(button);
                            button.setTextSize(textSize/1.7f);

                            DialogsHandler.showDialogWithoutNovigation(dialog);
                        }
                    }
                }
            }, serviceTotal).start();
        }
        if(dismiss)
            return;
        new ScoreSubmitThread(new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // This handler ends the flow, so it dismisses the progress dialog whatever the
                // reply was.
                progressDialog.dismiss();
                if (msg.arg1==1) {
                    // Records the submitted value as the global score, which clears the -1 marker,
                    // and then opens the records screen for this board.
                    saves.setGlobalSavedScore(score);
                    ch.showRecords(game, true, withBanners);
                } else {
                    // The error dialog below repeats the layout of the total handler's error
                    // dialog. One difference: the body starts at 776 by 776 px at p = 1080 before
                    // it is halved.
                    saves.setGlobalSavedScore(-1);
                    displayMetrics = new DisplayMetrics();
                    ((Activity) ch.getContext()).getWindowManager().getDefaultDisplay()
                            .getMetrics(displayMetrics);
                    final int p = displayMetrics.widthPixels;
                    final Dialog dialog = new Dialog(ch.getContext());

                    displayMetrics = new DisplayMetrics();
                    ((Activity) ch.getContext()).getWindowManager().getDefaultDisplay()
                            .getMetrics(displayMetrics);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    dialog.setContentView(R.layout.connecterror);

                    AutoResizeTextViewNew messageText = (AutoResizeTextViewNew) dialog
                            .findViewById(R.id.error_title);
                    messageText.setTextSize(200);
                    messageText.setTypeface(dp.getCommonHandler().getDialogFont());

                    messageText.setLayoutParams(new LinearLayout.LayoutParams(
                            (int)(p*11/14*1.15f),(int)(p/8*1.15f))
                    );

                    messageText.setPadding(p/15, p/50, p/15, p/40);
                    messageText.setGravity(Gravity.LEFT);

                    AutoResizeTextViewNew bodyText = (AutoResizeTextViewNew) dialog
                            .findViewById(R.id.error_text);
                    bodyText.setTextSize(p/15);
                    bodyText.setTypeface(dp.getCommonHandler().getDialogFont());
                    LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(
                            (int)(p*10/16*1.15f),(int)(p/1.6*1.15f));
                    lpb.gravity = Gravity.CENTER;
                    bodyText.setPadding(p/25, 0, p/25, 0);
                    bodyText.setLayoutParams(lpb);

                    bodyText.setGravity(Gravity.CENTER);
                    bodyText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);

                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                            (int)(p*11/14*1.15f),p*8/11);
                    llp.gravity = Gravity.CENTER;
                    LinearLayout scrollLinear = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
                    boolean noAd = ObbevelCBAndTrackActivity.NO_AD_NO_LINKS || saves.isAdRemoved();
                    if(ch.getAdHandler().getBanners()!=null
                            &&ch.getAdHandler().getBanners().size() >0
                            &&withBanners&&!noAd) {
                        int height = (int) (p*8.8/36*1.15f);
                        int alPixels = height*ch.getAdHandler().getBanners().size();
                        llp.setMargins(0,alPixels,0,0);
                        scrollLinear.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View view) {
                                dialog.cancel();
                            }
                        });
                        dialog.getWindow().setLayout((int) (p*11/14 * 1.15f), LayoutParams.MATCH_PARENT);
                        LinearLayout.LayoutParams lpBanners = new LinearLayout.LayoutParams((int)(p*11/14*1.15f),height);
                        for (int i = 0;i < ch.getAdHandler().getBanners().size();i++) {
                            if(ch.getAdHandler().getBanners().get(i).getParent()!=null)
                                ((ViewGroup)ch.getAdHandler().getBanners().get(i).getParent()).removeView(ch.getAdHandler().getBanners().get(i));
                            scrollLinear.addView(ch.getAdHandler().getBanners().get(i),lpBanners);
                        }
                    }
                    else {
                        dialog.getWindow().setLayout((int) (p*11/14 * 1.15f), (int) (p*8.8 / 9 * 1.15f));
                    }

                    //Set sizes
                    llp.gravity = Gravity.CENTER;
                    dialog.getWindow().findViewById(R.id.connect_error).
                            setLayoutParams(llp);
                    llp = new LinearLayout.LayoutParams(
                            (int)(p*11/14*1.07),(int)(p/8*1.15f));
                    messageText.setLayoutParams(llp);
                    llp.gravity = Gravity.CENTER;

                    messageText.setBackgroundResource(R.drawable.bg_header_menu1x);
                    bodyText.setTextSize(p/20);
                    lpb = new LinearLayout.LayoutParams(
                            (int)(p*10/16*1.15f),(int)(p/1.6*1.15f/2));
                    lpb.gravity = Gravity.CENTER;
                    bodyText.setLayoutParams(lpb);
                    Button button = (Button) dialog.findViewById(R.id.error_close);
                    button.setTypeface(dp.getCommonHandler().getDialogFont());
                    button.setGravity(Gravity.CENTER);
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            ch.start(true);
                        }
                    });
                    button.setLayoutParams(DialogSettings.setOneDialogParams(displayMetrics));
                    ObbevelActivity h = (ObbevelActivity) DataProvider.getInstance()
                            .getCommonHandler();
                    float textSize = h.getButtonTextSize(button);
                    h.animateButton(button);
                    button.setTextSize(textSize/1.7f);

                    DialogsHandler.showDialogWithoutNovigation(dialog);

                }
            }
        }, service).start();

    }

    /**
     * Long-score counterpart of submitRecord, with the same order and flags. The total is sent
     * first when includeTotal is set, and the board score only when dismiss is unset. It reads the
     * long lifetime total and writes the long global values, using -1L as the not-sent marker.
     */
    public void submitRecordLong(String name, final long score, final String game, final String addon,
                             final boolean includeTotal, final boolean dismiss, final boolean withBanners) {
        final DataProvider dp = DataProvider.getInstance();
        ICommonHandler ch = dp.getCommonHandler();
        final ProgressDialog progressDialog = ProgressDialog.show(
                ch.getContext(),
                "",
                ch.getContext().getResources().getString(R.string.wait_for_service_reply),
                true);

        final ScoreService service = new ScoreService(dp.getGameName(),
                game,
                saves.getDeviceId(),
                name,
                score,
                addon);
        final String total = "total";
        // The total board carries the long lifetime total, and the games count is still sent as
        // the addon string.
        final ScoreService serviceTotal = new ScoreService(dp.getGameName(),
                total,
                saves.getDeviceId(),
                name,
                saves.getSavedTOTALScoreLong(),
                saves.getSavedTOTALGames() + "");
        if (includeTotal)
        {

            new ScoreSubmitThread(new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    // As in submitRecord, this handler owns the progress dialog and the follow-up
                    // screen only when dismiss is set.
                    if(dismiss)
                    progressDialog.dismiss();

                    if (msg.arg1==1) {
                        saves.setGlobalSavedTOTALScoreLong(saves.getSavedTOTALScoreLong());
                        if(dismiss)
                            ch.showRecords(total, true, withBanners);
                    } else {
                        // -1L marks the long total as not sent.
                        saves.setGlobalSavedTOTALScoreLong(-1L);

                        if(dismiss) {
                            final Dialog dialog = new Dialog(ch.getContext());

                            displayMetrics = new DisplayMetrics();
                            ((Activity) ch.getContext()).getWindowManager().getDefaultDisplay()
                                    .getMetrics(displayMetrics);
                            final int p = displayMetrics.widthPixels;
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                            dialog.setContentView(R.layout.connecterror);

                            AutoResizeTextViewNew messageText = (AutoResizeTextViewNew) dialog
                                    .findViewById(R.id.error_title);
                            messageText.setTextSize(200);
                            messageText.setTypeface(dp.getCommonHandler().getDialogFont());

                            messageText.setLayoutParams(new LinearLayout.LayoutParams(
                                    (int)(p*11/14*1.15f),(int)(p/8*1.15f))
                            );

                            messageText.setPadding(p/15, p/50, p/15, p/40);
                            messageText.setGravity(Gravity.LEFT);

                            AutoResizeTextViewNew bodyText = (AutoResizeTextViewNew) dialog
                                    .findViewById(R.id.error_text);
                            bodyText.setTextSize(p/15);
                            bodyText.setTypeface(dp.getCommonHandler().getDialogFont());
                            LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(
                                    (int)(p*10/13*1.15f),(int)(p/1.6*1.15f));
                            bodyText.setPadding(p/25, 0, p/25, 0);
                            bodyText.setLayoutParams(lpb);

                            bodyText.setGravity(Gravity.CENTER);
                            bodyText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);

                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                    (int)(p*11/14*1.15f),p*8/11);
                            llp.gravity = Gravity.CENTER;
                            LinearLayout scrollLinear = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
                            boolean noAd = ObbevelCBAndTrackActivity.NO_AD_NO_LINKS || saves.isAdRemoved();
                            if(ch.getAdHandler().getBanners()!=null
                                    &&ch.getAdHandler().getBanners().size() >0
                                    &&withBanners&&!noAd) {
                                // Same banner sizing as the int path: 303 px per slot at p = 1080,
                                // with the content pushed down by all slots combined.
                                int height = (int) (p*8.8/36*1.15f);
                                int alPixels = height*ch.getAdHandler().getBanners().size();
                                llp.setMargins(0,alPixels,0,0);
                                scrollLinear.setOnClickListener(new View.OnClickListener(){

                                    @Override
                                    public void onClick(View view) {
                                        dialog.cancel();
                                    }
                                });
                                dialog.getWindow().setLayout((int) (p*11/14 * 1.15f), LayoutParams.MATCH_PARENT);
                                LinearLayout.LayoutParams lpBanners = new LinearLayout.LayoutParams((int)(p*11/14*1.15f),height);
                                for (int i = 0;i < ch.getAdHandler().getBanners().size();i++) {
                                    // Detaches the banner from any previous parent first, because
                                    // a view can belong to only one parent.
                                    if(ch.getAdHandler().getBanners().get(i).getParent()!=null)
                                        ((ViewGroup)ch.getAdHandler().getBanners().get(i).getParent()).removeView(ch.getAdHandler().getBanners().get(i));
                                    scrollLinear.addView(ch.getAdHandler().getBanners().get(i),lpBanners);
                                }
                            }
                            else {
                                dialog.getWindow().setLayout((int) (p*11/14 * 1.15f), (int) (p*8.8 / 9 * 1.15f));
                            }

                            //Set sizes
                            llp.gravity = Gravity.CENTER;
                            dialog.getWindow().findViewById(R.id.connect_error).
                                    setLayoutParams(llp);
                            llp = new LinearLayout.LayoutParams(
                                    (int)(p*11/14*1.07),(int)(p/8*1.15f));
                            messageText.setLayoutParams(llp);
                            llp.gravity = Gravity.CENTER;

                            messageText.setBackgroundResource(R.drawable.bg_header_menu1x);
                            bodyText.setTextSize(p/20);
                            lpb = new LinearLayout.LayoutParams(
                                    (int)(p*10/16*1.15f),(int)(p/1.6*1.15f/2));
                            lpb.gravity = Gravity.CENTER;
                            bodyText.setLayoutParams(lpb);
                            Button button = (Button) dialog.findViewById(R.id.error_close);
                            button.setTypeface(dp.getCommonHandler().getDialogFont());
                            button.setGravity(Gravity.CENTER);
                            button.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    ch.start(true);
                                }
                            });
                            button.setLayoutParams(DialogSettings.setOneDialogParams(displayMetrics));
                            ObbevelActivity h = (ObbevelActivity) DataProvider.getInstance()
                                    .getCommonHandler();
                            float textSize = h.getButtonTextSize(button);
                            h.animateButton(button);
                            button.setTextSize(textSize/1.7f);

                            DialogsHandler.showDialogWithoutNovigation(dialog);
                        }
                    }
                }
            }, serviceTotal).start();
        }
        if(dismiss)
            return;
        // The board score is sent only when dismiss is unset. Its handler closes the progress
        // dialog on both outcomes.
        new ScoreSubmitThread(new Handler() {
            @Override
            public void handleMessage(Message msg) {

                progressDialog.dismiss();
                if (msg.arg1==1) {
                    // The stored global value is the score that was submitted, which may differ
                    // from the saved best.
                    saves.setGlobalSavedScoreLong(score);
                    ch.showRecords(game, true, withBanners);
                } else {
                    // -1L keeps the long board score marked as not sent.
                    saves.setGlobalSavedScoreLong(-1L);
                    displayMetrics = new DisplayMetrics();
                    ((Activity) ch.getContext()).getWindowManager().getDefaultDisplay()
                            .getMetrics(displayMetrics);
                    final int p = displayMetrics.widthPixels;
                    final Dialog dialog = new Dialog(ch.getContext());

                    displayMetrics = new DisplayMetrics();
                    ((Activity) ch.getContext()).getWindowManager().getDefaultDisplay()
                            .getMetrics(displayMetrics);

                    // The feature request again comes before setContentView, as Android requires.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    dialog.setContentView(R.layout.connecterror);

                    AutoResizeTextViewNew messageText = (AutoResizeTextViewNew) dialog
                            .findViewById(R.id.error_title);
                    messageText.setTextSize(200);
                    messageText.setTypeface(dp.getCommonHandler().getDialogFont());

                    messageText.setLayoutParams(new LinearLayout.LayoutParams(
                            (int)(p*11/14*1.15f),(int)(p/8*1.15f))
                    );

                    messageText.setPadding(p/15, p/50, p/15, p/40);
                    messageText.setGravity(Gravity.LEFT);

                    AutoResizeTextViewNew bodyText = (AutoResizeTextViewNew) dialog
                            .findViewById(R.id.error_text);
                    bodyText.setTextSize(p/15);
                    bodyText.setTypeface(dp.getCommonHandler().getDialogFont());
                    LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(
                            (int)(p*10/16*1.15f),(int)(p/1.6*1.15f));
                    lpb.gravity = Gravity.CENTER;
                    bodyText.setPadding(p/25, 0, p/25, 0);
                    bodyText.setLayoutParams(lpb);

                    bodyText.setGravity(Gravity.CENTER);
                    bodyText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);

                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                            (int)(p*11/14*1.15f),p*8/11);
                    llp.gravity = Gravity.CENTER;
                    LinearLayout scrollLinear = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
                    boolean noAd = ObbevelCBAndTrackActivity.NO_AD_NO_LINKS || saves.isAdRemoved();
                    if(ch.getAdHandler().getBanners()!=null
                            &&ch.getAdHandler().getBanners().size() >0
                            &&withBanners&&!noAd) {
                        int height = (int) (p*8.8/36*1.15f);
                        int alPixels = height*ch.getAdHandler().getBanners().size();
                        llp.setMargins(0,alPixels,0,0);
                        scrollLinear.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View view) {
                                dialog.cancel();
                            }
                        });
                        dialog.getWindow().setLayout((int) (p*11/14 * 1.15f), LayoutParams.MATCH_PARENT);
                        LinearLayout.LayoutParams lpBanners = new LinearLayout.LayoutParams((int)(p*11/14*1.15f),height);
                        for (int i = 0;i < ch.getAdHandler().getBanners().size();i++) {
                            if(ch.getAdHandler().getBanners().get(i).getParent()!=null)
                                ((ViewGroup)ch.getAdHandler().getBanners().get(i).getParent()).removeView(ch.getAdHandler().getBanners().get(i));
                            scrollLinear.addView(ch.getAdHandler().getBanners().get(i),lpBanners);
                        }
                    }
                    else {
                        dialog.getWindow().setLayout((int) (p*11/14 * 1.15f), (int) (p*8.8 / 9 * 1.15f));
                    }

                    //Set sizes
                    llp.gravity = Gravity.CENTER;
                    dialog.getWindow().findViewById(R.id.connect_error).
                            setLayoutParams(llp);
                    llp = new LinearLayout.LayoutParams(
                            (int)(p*11/14*1.07),(int)(p/8*1.15f));
                    messageText.setLayoutParams(llp);
                    llp.gravity = Gravity.CENTER;

                    messageText.setBackgroundResource(R.drawable.bg_header_menu1x);
                    bodyText.setTextSize(p/20);
                    lpb = new LinearLayout.LayoutParams(
                            (int)(p*10/16*1.15f),(int)(p/1.6*1.15f/2));
                    lpb.gravity = Gravity.CENTER;
                    bodyText.setLayoutParams(lpb);
                    Button button = (Button) dialog.findViewById(R.id.error_close);
                    button.setTypeface(dp.getCommonHandler().getDialogFont());
                    button.setGravity(Gravity.CENTER);
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            ch.start(true);
                        }
                    });
                    button.setLayoutParams(DialogSettings.setOneDialogParams(displayMetrics));
                    ObbevelActivity h = (ObbevelActivity) DataProvider.getInstance()
                            .getCommonHandler();
                    float textSize = h.getButtonTextSize(button);
                    h.animateButton(button);
                    button.setTextSize(textSize/1.7f);

                    DialogsHandler.showDialogWithoutNovigation(dialog);

                }
            }
        }, service).start();

    }

    /**
     * Opens the name dialog for an int score without banners.
     */
    public void submitToGlobal(int score, final String game, final String addon,
                               final boolean includeTotal, final boolean dismiss) {
        submitToGlobal(score,game,addon,includeTotal,dismiss,false);
    }
    /**
     * Long counterpart of the overload above, also without banners.
     */
    public void submitToGlobalLong(long score, final String game, final String addon,
                               final boolean includeTotal, final boolean dismiss) {
        submitToGlobalLong(score,game,addon,includeTotal,dismiss,false);
    }
    /**
     * Finishes a game with the sound flag and board name chosen by the caller, but without adding
     * it to the total. A result dialog with a submit button therefore appears only on a new
     * record.
     */
    public void finishGame(final int totalnum,
                           final int gmode,
                           final Game game,
                           final String addon,
                           final boolean playSound,
                           final String gameName)
    {
        finishGame(totalnum,gmode,game,addon,playSound,gameName,false);
    }

    /**
     * Classic board with totals, with banners as requested.
     */
    public void showHighScoreDialog(boolean withBanners) {
        showHighScoreDialog("classic", true, withBanners);
    }

    /**
     * Builds and shows the settings dialog. Each checkbox is preset from saves and then given a
     * listener that writes changes back; the music and sound listeners also switch their managers
     * at once. Rows for statistics, video offers, push notifications and hints appear only when
     * the common handler reports the feature as supported. The visible labels are then fitted to
     * one shared text size, and the three notices to another. Bottom buttons reopen the consent
     * flow, open an external page, and close the dialog.
     */
    public void showSettingsDialog(final ObbevelBaseActivity activity, boolean withBanners) {
        final DataProvider dp = DataProvider.getInstance();
        ICommonHandler ch = dp.getCommonHandler();
        final Dialog dialog = new Dialog(ch.getContext());
        android.view.Window window = dialog.getWindow();
        // The full-screen flag hides the status bar while the dialog is showing.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        displayMetrics = new DisplayMetrics();
        ((Activity)ch.getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        int p = displayMetrics.widthPixels;
        boolean videoOffer = dp.getCommonHandler().isVideoOfferSupported();
        boolean pushNotif = dp.getCommonHandler().isRecordPushSupported();
        boolean hint = dp.getCommonHandler().isHintSupported();
        boolean stats = dp.getCommonHandler().isPopupWithStatisticsSupported();

        // Only the first textViewsCount label slots are filled, at most seven: three fixed rows
        // and up to four optional ones. notices has exactly one slot for each of the three notice
        // texts.
        TextView[] labels = new TextView[10];
        TextView[] notices = new TextView[3];
        TextView music;
        TextView sound;
        TextView stats_;
        TextView vibro;
        TextView ads;
        TextView notif;
        TextView hint_;

        // The window feature is requested before content is set, as Android requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.settings);

        LinearLayout.LayoutParams sl;
        // When any optional row is supported, the panel is p*10/8*1.15 = 1552 px high at p = 1080
        // and the row area p/1.08*1.15 = 1150 px. Otherwise they are 960 and 579 px.
        if(videoOffer||pushNotif||hint||stats) {
            sl = new LinearLayout.LayoutParams(
                        (int) (p*11/14*1.15f), (int) (p*10/8*1.15f));

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, (int) (p/1.08*1.15f));
            dialog.findViewById(R.id.linearLayout2).setLayoutParams(llp);
        }
        else {
            sl = new LinearLayout.LayoutParams(
                        (int) (p*11/14*1.15f), p*8/9);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, (int) (p/1.1*1.15f/1.95));
            dialog.findViewById(R.id.linearLayout2).setLayoutParams(llp);
        }

        LinearLayout scrollLinear = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
        boolean noAd = ObbevelCBAndTrackActivity.NO_AD_NO_LINKS || saves.isAdRemoved();
        // Banner slots in this dialog are p*9.2/36*1.15 high, 317 px at p = 1080, slightly taller
        // than the 303 px used by the other dialogs.
        if(adHandler.getBanners()!=null&&adHandler.getBanners().size() >0
                &&withBanners&&!noAd) {
            int height = (int) (p*9.2/36*1.15f);
            int alPixels = height*ch.getAdHandler().getBanners().size();
            sl.setMargins(0,alPixels,0,0);
            int w = (int) (p*11/14*1.15f);
            dialog.getWindow().setLayout(w, LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams lpBanners = new LinearLayout.LayoutParams(w,height);
            for (int i = 0;i < adHandler.getBanners().size();i++) {
                // Detaches each banner from its previous parent first, since addView throws for a
                // view that already has one.
                if(adHandler.getBanners().get(i).getParent()!=null)
                ((ViewGroup)adHandler.getBanners().get(i).getParent()).removeView(adHandler.getBanners().get(i));
                scrollLinear.addView(adHandler.getBanners().get(i),lpBanners);
            }
        }
        else {
            // Without banners the window is 1552 px high at p = 1080, whichever panel height was
            // chosen above.
            dialog.getWindow().setLayout((int) (p*11/14 * 1.15f), (int) (p*10/8 * 1.15f));
        }

        sl.gravity = Gravity.CENTER;
        dialog.getWindow().findViewById(R.id.setting_layout).
                setLayoutParams(sl);

        AutoResizeTextViewNew messageText = (AutoResizeTextViewNew) dialog
                .findViewById(R.id.setting_title);
        messageText.setTextSize(200);
        messageText.setTypeface(dp.getCommonHandler().getDialogFont());
        messageText.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                (int) (p*11/14*1.07), (int) (p/8*1.15f));
        messageText.setLayoutParams(llp);
        llp.gravity = Gravity.CENTER;
        messageText.setBackgroundResource(R.drawable.bg_header_menu1x);
        messageText.setPadding(p / 15, p / 50, p / 15, p / 40);
        messageText.setGravity(Gravity.LEFT);

        // Vibration row. Its label goes in slot 0 of labels and its notice in slot 0 of notices.
        vibro = (TextView) dialog.findViewById(R.id.textView_vibro);
        labels[0] = vibro;
        vibro.setTypeface(dp.getCommonHandler().getDialogFont());
        vibro.setTextColor(Color.parseColor("#2e6fba"));
        vibro.setTextSize(30);
        vibro.setPadding(p / 20, 0, 0, 0);
        // The label is p/11.5 high, 93 px at p = 1080, while its notice line below is p/20, 54 px.
        llp = new LinearLayout.LayoutParams((int) (p*8/13*1.15f),
                (int) (p/11.5));
        llp.gravity = Gravity.TOP;
        vibro.setLayoutParams(llp);

        TextView vibroNoticeText = (TextView) dialog.findViewById(R.id.textView_vibro_notice);
        vibroNoticeText.setTextColor(Color.parseColor("#f8a624"));
        vibro.setGravity(Gravity.CENTER_VERTICAL);
        vibroNoticeText.setPadding(p / 20, 0, 0, 0);
        vibroNoticeText.setLayoutParams(new LinearLayout.LayoutParams((int) (p*8/13*1.15f),
                p/20));
        vibroNoticeText.setGravity(Gravity.CENTER_VERTICAL);
        notices[0] = vibroNoticeText;
        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox_vibro);
        // The box ends up showing saves.canVibrate(), because that check runs after the
        // VibroManager check and overwrites its result.
        if (VibroManager.getInstance().getVibroOn())
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);
        if (saves.canVibrate())
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);
        // When the system allows vibration, the notice is hidden and the label grows to p/10*1.15,
        // 124 px at p = 1080. llp is the same object the label already holds, so the change takes
        // effect at the next layout pass.
        if (VibroManager.getInstance().getSystemVibroOn()) {
            vibroNoticeText.setVisibility(View.GONE);
            llp.height = (int) (p / 10*1.15f);
        }
        else
            vibroNoticeText.setVisibility(View.VISIBLE);
        // The listener is attached only after the initial state is set, so presetting the box does
        // not write back to saves.
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    saves.setVibrate(true);

                else
                    saves.setVibrate(false);
            }
        });

        // Music row, using slot 1 of each array and built the same way as the vibration row.
        music = (TextView) dialog.findViewById(R.id.textView_music);
        labels[1] = music;
        music.setGravity(Gravity.CENTER_VERTICAL);
        music.setTypeface(dp.getCommonHandler().getDialogFont());
        music.setTextColor(Color.parseColor("#2e6fba"));
        music.setTextSize(30);
        music.setPadding(p / 20, 0, 0, 0);
        llp = new LinearLayout.LayoutParams((int) (p*8/13*1.15f),
                (int) (p/11.5));
        TextView musicNoticeText = (TextView) dialog.findViewById(R.id.textView_music_notice);
        musicNoticeText.setLayoutParams(new LinearLayout.LayoutParams((int) (p*8/13*1.15f),
                p/20));
        musicNoticeText.setTextColor(Color.parseColor("#f8a624"));
        musicNoticeText.setPadding(p / 20, 0, 0, 0);
        musicNoticeText.setGravity(Gravity.CENTER_VERTICAL);
        notices[1] = musicNoticeText;
        llp.gravity = Gravity.TOP;

        music.setLayoutParams(llp);
        checkBox = (CheckBox) dialog.findViewById(R.id.checkBox_music);

        if (saves.getMusic())
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);
        // The music notice is hidden when the system music setting is on, and the label is then
        // enlarged as for vibration.
        if (MusicManager.getInstance().getSystemsMusicOn()) {
            musicNoticeText.setVisibility(View.GONE);
            llp.height = (int) (p / 10*1.15f);
        }
        else
            musicNoticeText.setVisibility(View.VISIBLE);
        // Unlike vibration, toggling music also starts or stops playback through MusicManager
        // straight away.
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    saves.setMusic(true);
                    MusicManager.getInstance().play();
                } else {
                    saves.setMusic(false);
                    MusicManager.getInstance().stop();
                }
            }
        });

        // Sound row, using slot 2 of each array.
        sound = (TextView) dialog.findViewById(R.id.textView_sound);
        labels[2] = sound;
        sound.setGravity(Gravity.CENTER_VERTICAL);
        sound.setTypeface(dp.getCommonHandler().getDialogFont());
        sound.setTextColor(Color.parseColor("#2e6fba"));
        sound.setTextSize(30);
        sound.setPadding(p / 20, 0, 0, 0);
        llp = new LinearLayout.LayoutParams((int) (p*8/13*1.15f),
                (int) (p/11.5));
        TextView soundNoticeText = (TextView) dialog.findViewById(R.id.textView_sound_notice);
        soundNoticeText.setLayoutParams(new LinearLayout.LayoutParams((int) (p*8/13*1.15f),
                p/20));
        soundNoticeText.setTextColor(Color.parseColor("#f8a624"));
        soundNoticeText.setPadding(p / 20, 0, 0, 0);
        soundNoticeText.setGravity(Gravity.CENTER_VERTICAL);
        notices[2] = soundNoticeText;
        llp.gravity = Gravity.TOP;

        sound.setLayoutParams(llp);
        checkBox = (CheckBox) dialog.findViewById(R.id.checkBox_sound);

        if (saves.getSound())
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);
        if (SoundManager.getInstance().getSystemsSoundOn()) {
            soundNoticeText.setVisibility(View.GONE);
            llp.height = (int) (p / 10*1.15f);
        }
        else
            soundNoticeText.setVisibility(View.VISIBLE);
        // Switches SoundManager as well as the saved flag, so sound effects follow the box
        // immediately.
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    saves.setSound(true);
                    SoundManager.getInstance().setSoundOnOff(true);
                } else {
                    saves.setSound(false);
                    SoundManager.getInstance().setSoundOnOff(false);
                }
            }
        });

        // Statistics row. Unlike the three fixed rows it has no notice, and it is counted in
        // labels only when supported.
        stats_ = (TextView) dialog.findViewById(R.id.textView_stats);
        stats_.setTypeface(dp.getCommonHandler().getDialogFont());
        stats_.setTextColor(Color.parseColor("#2e6fba"));
        stats_.setTextSize(30);
        stats_.setPadding(p / 20, 0, 0, 0);

        // The labels array holds the visible row labels used for text fitting. Slots 0 to 2 are the fixed
        // rows, and optional rows are appended in the order statistics, ads, push, hint. The count
        // must match the number of filled slots, or the fitting loop below reads a null.
        int textViewsCount = 3;

        // Hiding the label's parent row collapses it. The checkbox below is still preset and given
        // its listener either way.
        if(!stats) {
            ((LinearLayout)stats_.getParent()).setVisibility(View.GONE);
        }
        else {
            labels[3] = stats_;

            llp = new LinearLayout.LayoutParams(
                    (int) (p * 8 / 13 * 1.15f), (int) (p / 10 * 1.15f));
            llp.gravity = Gravity.TOP;
            stats_.setLayoutParams(llp);
            textViewsCount++;
        }
        checkBox = (CheckBox) dialog.findViewById(R.id.checkBox_stats);

        if (saves.canShowPopup())
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);
        // Each change is also reported to EventTracker as a ShowAgain event with Yes or No.
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    EventTracker.getInstance().trackEvent("ShowAgain", "Yes", "",0L);
                    saves.setShowPopup(true);
                } else {
                    EventTracker.getInstance().trackEvent("ShowAgain", "No", "",0L);
                    saves.setShowPopup(false);
                }
            }
        });

        ads = (TextView) dialog.findViewById(R.id.textView_ads);
        ads.setTypeface(dp.getCommonHandler().getDialogFont());
        ads.setTextColor(Color.parseColor("#2e6fba"));
        ads.setTextSize(30);
        ads.setPadding(p / 20, 0, 0, 0);
        if(!videoOffer) {
            ((LinearLayout)ads.getParent()).setVisibility(View.GONE);
        }
        else
        {
            // When present, the ads label takes the next free slot: 4 if statistics is shown, 3
            // otherwise.
            labels[textViewsCount++] = ads;
            llp = new LinearLayout.LayoutParams(
                    (int) (p * 8 / 13 * 1.15f), (int) (p / 10 * 1.15f));
            llp.gravity = Gravity.TOP;
            ads.setLayoutParams(llp);
        }
        checkBox = (CheckBox) dialog.findViewById(R.id.checkBox_ads);
        if (saves.canVideoOffer())
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    saves.setVideoOffer(true);
                } else {
                    saves.setVideoOffer(false);
                }
            }
        });


        notif = (TextView) dialog.findViewById(R.id.textView_notif);
        notif.setTypeface(dp.getCommonHandler().getDialogFont());
        notif.setTextColor(Color.parseColor("#2e6fba"));
        notif.setTextSize(30);
        notif.setPadding(p / 20, 0, 0, 0);
        if (!pushNotif) {
            ((LinearLayout)notif.getParent()).setVisibility(View.GONE);
        }
        else {
            // The push label takes the next free slot after any earlier optional rows, for example
            // slot 3 when neither statistics nor ads is shown.
            labels[textViewsCount++] = notif;
            llp = new LinearLayout.LayoutParams(
                    (int) (p * 8 / 13 * 1.15f), (int) (p / 10 * 1.15f));
            llp.gravity = Gravity.TOP;
            notif.setLayoutParams(llp);
        }
        checkBox = (CheckBox) dialog.findViewById(R.id.checkBox_notif);
        if (saves.canPushNotif())
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    saves.setPushNotif(true);
                } else {
                    saves.setPushNotif(false);
                }
            }
        });

        hint_ = (TextView) dialog.findViewById(R.id.textView_hint);
        hint_.setTypeface(dp.getCommonHandler().getDialogFont());
        hint_.setTextColor(Color.parseColor("#2e6fba"));
        hint_.setTextSize(30);
        hint_.setPadding(p / 20, 0, 0, 0);
        if (!hint) {
            ((LinearLayout) hint_.getParent()).setVisibility(View.GONE);
        }
        else {
            // Hint is the last optional row. With all four features on it lands in slot 6, and
            // textViewsCount reaches 7.
            labels[textViewsCount++] = hint_;
            llp = new LinearLayout.LayoutParams(
                    (int) (p * 8 / 13 * 1.15f), (int) (p / 10 * 1.15f));
            llp.gravity = Gravity.TOP;
            hint_.setLayoutParams(llp);
        }
        checkBox = (CheckBox) dialog.findViewById(R.id.checkBox_hint);
        if (saves.canShowHint())
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    saves.setShowHint(true);
                } else {
                    saves.setShowHint(false);
                }
            }
        });

        // Reopens the AppLovin consent flow for an existing user on the game activity. The
        // completion callback ignores any error it receives.
        Button agreementsButton = (Button) dialog.findViewById(R.id.settings_agreements);
        agreementsButton.setTypeface(dp.getCommonHandler().getDialogFont());

        agreementsButton.setPadding(p / 30, 0, p / 30, 0);
        agreementsButton.setGravity(Gravity.CENTER);
        agreementsButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AppLovinSdk sdk = AppLovinSdk.getInstance(dp.getGameActivity());
                sdk.getCmpService().showCmpForExistingUser(dp.getGameActivity(), new AppLovinCmpService.OnCompletedListener() {
                    @Override
                    public void onCompleted(final AppLovinCmpError error) {
                    }
                });

            }
        });
        agreementsButton.setLayoutParams(DialogSettings.setOneDialogParamsMenuCenter(displayMetrics));

        // the consent button is only shown to GDPR users with the terms flow enabled
        AppLovinSdk sdk = AppLovinSdk.getInstance(ch.getContext());
        if (sdk.getConfiguration().getConsentFlowUserGeography() != AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR) {
            agreementsButton.setVisibility(View.GONE);
        }else {
            if(!sdk.getSettings().getTermsAndPrivacyPolicyFlowSettings().isEnabled())
                agreementsButton.setVisibility(View.GONE);
        }

        final Button moreButton = (Button) dialog.findViewById(R.id.settings_more);
        moreButton.setTypeface(dp.getCommonHandler().getDialogFont());

        moreButton.setPadding(p / 30, 0, p / 30, 0);
        moreButton.setGravity(Gravity.CENTER);
        // Closes the settings first, records a MoreGames menu event, and then opens the address in
        // a browser through the activity passed in.
        moreButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                EventTracker.getInstance().trackMenuEvent("MoreGames");
                Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));

                activity.startActivity(browserIntent);
            }
        });
        moreButton.setLayoutParams(DialogSettings.setOneDialogParamsMenuLeft(displayMetrics));

        Button mainMenuButton = (Button) dialog.findViewById(R.id.setting_close);
        mainMenuButton.setTypeface(dp.getCommonHandler().getDialogFont());

        mainMenuButton.setPadding(p / 30, 0, p / 30, 0);
        mainMenuButton.setGravity(Gravity.CENTER);
        mainMenuButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        mainMenuButton.setLayoutParams(DialogSettings.setOneDialogParamsMenuRight(displayMetrics));

        // One fitted size, measured on the more button, is shared by all three bottom buttons so
        // their text matches.
        ObbevelActivity h = (ObbevelActivity) dp.getCommonHandler();
        float textSize = h.getButtonTextSize(moreButton);
        h.animateButton(mainMenuButton);
        h.animateButton(moreButton);
        h.animateButton(agreementsButton);
        mainMenuButton.setTextSize(textSize);
        moreButton.setTextSize(textSize);
        agreementsButton.setTextSize(textSize);

        // The label with the most characters is measured, and its fitted size raised by 20% is set
        // on all seven labels, hidden ones included. Example: if the ads label is longest and fits
        // at 20, every label gets 24.
        int max = 0;
        int longestIndex = 0;
        for(int i=0;i<textViewsCount;i++) {
            if(labels[i].getText().length()>max) {
                max = labels[i].getText().length();
                longestIndex = i;
            }
            labels[i].setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        }
        float ts = getTextSize(labels[longestIndex])*1.2f;
        vibro.setTextSize(ts);
        sound.setTextSize(ts);
        ads.setTextSize(ts);
        notif.setTextSize(ts);
        hint_.setTextSize(ts);
        music.setTextSize(ts);
        stats_.setTextSize(ts);
        max = 0;
        longestIndex = 0;
        // The notices are fitted the same way with a factor of 1.5. All three are counted whether
        // visible or not.
        for(int i=0;i<3;i++) {
            if(notices[i].getText().length()>max) {
                max = notices[i].getText().length();
                longestIndex = i;
            }
            notices[i].setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        }
        ts = getTextSize(notices[longestIndex])*1.5f;
        vibroNoticeText.setTextSize(ts);
        soundNoticeText.setTextSize(ts);
        musicNoticeText.setTextSize(ts);
        DialogsHandler.showDialogWithoutNovigation(dialog);
    }
    /**
     * Opens a name-entry dialog for sending an int score. The edit box starts with the last name
     * used. Enter or the send button closes the dialog, stores the typed name, and calls
     * submitRecord with the same flags; cancel marks the global score -1. The dialog is not
     * cancelable, so Back and outside taps do not close it. Any exception while building it is
     * caught and printed.
     */
    public void submitToGlobal(int score, final String game, final String addon,
                               final boolean includeTotal, final boolean dismiss,
                               final boolean withBanners) {
        try {
            final DataProvider dp = DataProvider.getInstance();
            ICommonHandler ch = dp.getCommonHandler();
            final Dialog dialog = new Dialog(ch.getContext());

            displayMetrics = new DisplayMetrics();
            ((Activity) ch.getContext()).getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);
            int p = displayMetrics.widthPixels;
            Button[] buttons = new Button[2];
            // The window feature is requested before setContentView, as Android requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.submit_score);

            AutoResizeTextViewNew messageText = (AutoResizeTextViewNew) dialog
                    .findViewById(R.id.submit_score_title);
            messageText.setTextSize(200);
            messageText.setTypeface(dp.getCommonHandler().getDialogFont());

            messageText.setPadding(p / 15, p / 50, p / 15, p / 40);

            AutoResizeTextViewNew bodyText = (AutoResizeTextViewNew) dialog
                    .findViewById(R.id.submit_score_name);
            bodyText.setTextColor(Color.parseColor("#2b3945"));
            bodyText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            bodyText.setTypeface(dp.getCommonHandler().getDialogFont());

            bodyText.setPadding(p / 8, 0, p / 8, 0);
            final EditText edit = (EditText) dialog.findViewById(R.id.submit_score_edit);
            // Prefills the last name the player submitted with, so repeated submissions need no
            // typing.
            String savedName = saves.getSavedNameForScore();
            edit.setText(savedName);
            edit.setBackgroundResource(R.drawable.edittext_border);
            edit.setSingleLine(true);
            // Only the key-down event for Enter is acted on, so one press submits once. Other keys
            // return false and reach the edit box as usual.
            edit.setOnKeyListener(new View.OnKeyListener() {

                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If the event is a key-down event on the "enter" button
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {

                        dialog.dismiss();
                        saves.setSavedNameForScore(edit.getText().toString());
                        submitRecord(edit.getText().toString(), score, game, addon, includeTotal,
                                dismiss, withBanners);
                        return true;
                    }
                    return false;
                }
            });

            // The panel is 975 by 785 px at p = 1080; p*8/11 is integer math.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    (int) (p * 11 / 14 * 1.15f), p * 8 / 11);

            LinearLayout scrollLinear = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
            boolean noAd = ObbevelCBAndTrackActivity.NO_AD_NO_LINKS || saves.isAdRemoved();
            if (ch.getAdHandler().getBanners() != null
                    && ch.getAdHandler().getBanners().size() > 0
                    && withBanners&&!noAd) {
                int height = (int) (p * 8.8 / 36 * 1.15f);
                int alPixels = height * ch.getAdHandler().getBanners().size();
                llp.setMargins(0, alPixels, 0, 0);
                scrollLinear.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                // The window fills the height when banners are shown.
                dialog.getWindow().setLayout((int) (p * 11 / 14 * 1.15f), LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams lpBanners = new LinearLayout.LayoutParams((int) (p * 11 / 14 * 1.15f), height);
                for (int i = 0; i < ch.getAdHandler().getBanners().size(); i++) {
                    if (ch.getAdHandler().getBanners().get(i)!=null&&ch.getAdHandler().getBanners().get(i).getParent() != null)
                        ((ViewGroup) ch.getAdHandler().getBanners().get(i).getParent()).removeView(ch.getAdHandler().getBanners().get(i));
                    scrollLinear.addView(ch.getAdHandler().getBanners().get(i), lpBanners);

                }
            } else
                dialog.getWindow().setLayout((int) (p * 11 / 14 * 1.15f), (int) (p * 8.8 / 9 * 1.15f));


            //Set sizes
            llp.gravity = Gravity.CENTER;
            dialog.getWindow().findViewById(R.id.submit_score).
                    setLayoutParams(llp);

            llp = new LinearLayout.LayoutParams(
                    (int) (p * 11 / 14 * 1.07), (int) (p / 8 * 1.15f));
            messageText.setLayoutParams(llp);
            llp.gravity = Gravity.CENTER;

            messageText.setBackgroundResource(R.drawable.bg_header_menu1x);

            bodyText.setTextSize(p / 20);
            LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(
                    (int) (p * 11 / 15 * 1.15f), (int) (p / 6 * 1.15f / 2f));
            lpb.gravity = Gravity.CENTER_HORIZONTAL;
            bodyText.setGravity(Gravity.CENTER);
            bodyText.setLayoutParams(lpb);
            // The margin is set after the params are applied. The view holds this same object, so
            // the 77 px top margin at p = 1080 still applies at the next layout.
            lpb.setMargins(0, p / 14, 0, 0);
            // The edit box is 759 by 118 px at p = 1080, with text size p/40, which is 27.
            lpb = new LinearLayout.LayoutParams(
                    (int) (p * 11 / 18 * 1.15f), (int) (p / 7 * 1.15f / 1.5));
            lpb.gravity = Gravity.CENTER;
            edit.setTextSize(p / 40);
            edit.setGravity(Gravity.BOTTOM);
            edit.setLayoutParams(lpb);

            dialog.findViewById(R.id.linearLayout2).setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, (int) (p / 1.6 * 1.15f / 2)));


            Button sendButton = (Button) dialog.findViewById(R.id.submit_score_ok);
            sendButton.setTypeface(dp.getCommonHandler().getDialogFont());
            sendButton.setGravity(Gravity.CENTER);

            buttons[0] = sendButton;
            // Saves the typed name before sending, so the next name dialog is prefilled with it.
            sendButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    saves.setSavedNameForScore(edit.getText().toString());
                    submitRecord(edit.getText().toString(), score, game, addon, includeTotal, dismiss, withBanners);
                }
            });

            Button cancelButton = (Button) dialog.findViewById(R.id.submit_score_cancel);
            cancelButton.setTypeface(dp.getCommonHandler().getDialogFont());

            cancelButton.setGravity(Gravity.CENTER);
            buttons[1] = cancelButton;
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancel marks the score as not sent, so the high-score dialog will offer to
                    // send it later.
                    saves.setGlobalSavedScore(-1);
                    dialog.dismiss();
                }
            });

            DialogSettings.setDialogParams(displayMetrics, false);

            sendButton.setLayoutParams(DialogSettings.setOneDialogParamsMenuRight(displayMetrics));
            cancelButton.setLayoutParams(DialogSettings.setOneDialogParamsMenuLeft(displayMetrics));
            int max = 0;
            int longestIndex = 0;
            // Picks the button with more characters, measures its fitted size, and applies that
            // size divided by 1.7 to both buttons. A tie keeps the send button, because only a
            // strictly longer text replaces it.
            for (int i = 0; i < 2; i++) {
                if (buttons[i].getText().length() > max) {
                    max = buttons[i].getText().length();
                    longestIndex = i;
                }
                buttons[i].setShadowLayer(3, -1, 2, Color.BLACK);
            }

            ObbevelActivity h = (ObbevelActivity) dp.getCommonHandler();
            float textSize = h.getButtonTextSize(buttons[longestIndex]) / 1.7f;
            sendButton.setTextSize(textSize);
            h.animateButton(sendButton);
            h.animateButton(cancelButton);
            cancelButton.setTextSize(textSize);
            // Not cancelable: Back and outside taps are ignored, and the player must press one of
            // the two buttons.
            dialog.setCancelable(false);

            DialogsHandler.showDialogWithoutNovigation(dialog);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Long counterpart of the method above. The dialog is the same, but sending goes through
     * submitRecordLong, and cancel writes -1L to the long global score.
     */
    public void submitToGlobalLong(long score, final String game, final String addon,
                               final boolean includeTotal, final boolean dismiss,
                               final boolean withBanners) {
        try {
            final DataProvider dp = DataProvider.getInstance();
            ICommonHandler ch = dp.getCommonHandler();
            final Dialog dialog = new Dialog(ch.getContext());

            displayMetrics = new DisplayMetrics();
            ((Activity) ch.getContext()).getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);
            int p = displayMetrics.widthPixels;
            Button[] buttons = new Button[2];
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.submit_score);

            AutoResizeTextViewNew messageText = (AutoResizeTextViewNew) dialog
                    .findViewById(R.id.submit_score_title);
            messageText.setTextSize(200);
            messageText.setTypeface(dp.getCommonHandler().getDialogFont());

            messageText.setPadding(p / 15, p / 50, p / 15, p / 40);

            AutoResizeTextViewNew bodyText = (AutoResizeTextViewNew) dialog
                    .findViewById(R.id.submit_score_name);
            bodyText.setTextColor(Color.parseColor("#2b3945"));
            bodyText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            bodyText.setTypeface(dp.getCommonHandler().getDialogFont());

            bodyText.setPadding(p / 8, 0, p / 8, 0);
            final EditText edit = (EditText) dialog.findViewById(R.id.submit_score_edit);
            String savedName = saves.getSavedNameForScore();
            edit.setText(savedName);
            edit.setBackgroundResource(R.drawable.edittext_border);
            edit.setSingleLine(true);
            // Enter submits the long score through submitRecordLong.
            edit.setOnKeyListener(new View.OnKeyListener() {

                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If the event is a key-down event on the "enter" button
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {

                        dialog.dismiss();
                        saves.setSavedNameForScore(edit.getText().toString());
                        submitRecordLong(edit.getText().toString(), score, game, addon, includeTotal,
                                dismiss, withBanners);
                        return true;
                    }
                    return false;
                }
            });

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    (int) (p * 11 / 14 * 1.15f), p * 8 / 11);

            LinearLayout scrollLinear = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
            boolean noAd = ObbevelCBAndTrackActivity.NO_AD_NO_LINKS || saves.isAdRemoved();
            if (ch.getAdHandler().getBanners() != null
                    && ch.getAdHandler().getBanners().size() > 0
                    && withBanners&&!noAd) {
                int height = (int) (p * 8.8 / 36 * 1.15f);
                int alPixels = height * ch.getAdHandler().getBanners().size();
                llp.setMargins(0, alPixels, 0, 0);
                scrollLinear.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                dialog.getWindow().setLayout((int) (p * 11 / 14 * 1.15f), LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams lpBanners = new LinearLayout.LayoutParams((int) (p * 11 / 14 * 1.15f), height);
                for (int i = 0; i < ch.getAdHandler().getBanners().size(); i++) {
                    if (ch.getAdHandler().getBanners().get(i).getParent() != null)
                        ((ViewGroup) ch.getAdHandler().getBanners().get(i).getParent()).removeView(ch.getAdHandler().getBanners().get(i));
                    scrollLinear.addView(ch.getAdHandler().getBanners().get(i), lpBanners);

                }
            } else
                dialog.getWindow().setLayout((int) (p * 11 / 14 * 1.15f), (int) (p * 8.8 / 9 * 1.15f));


            //Set sizes
            llp.gravity = Gravity.CENTER;
            dialog.getWindow().findViewById(R.id.submit_score).
                    setLayoutParams(llp);

            llp = new LinearLayout.LayoutParams(
                    (int) (p * 11 / 14 * 1.07), (int) (p / 8 * 1.15f));
            messageText.setLayoutParams(llp);
            llp.gravity = Gravity.CENTER;

            messageText.setBackgroundResource(R.drawable.bg_header_menu1x);

            bodyText.setTextSize(p / 20);
            LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(
                    (int) (p * 11 / 15 * 1.15f), (int) (p / 6 * 1.15f / 2f));
            lpb.gravity = Gravity.CENTER_HORIZONTAL;
            bodyText.setGravity(Gravity.CENTER);
            bodyText.setLayoutParams(lpb);
            lpb.setMargins(0, p / 14, 0, 0);
            lpb = new LinearLayout.LayoutParams(
                    (int) (p * 11 / 18 * 1.15f), (int) (p / 7 * 1.15f / 1.5));
            lpb.gravity = Gravity.CENTER;
            edit.setTextSize(p / 40);
            edit.setGravity(Gravity.BOTTOM);
            edit.setLayoutParams(lpb);

            dialog.findViewById(R.id.linearLayout2).setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, (int) (p / 1.6 * 1.15f / 2)));


            Button sendButton = (Button) dialog.findViewById(R.id.submit_score_ok);
            sendButton.setTypeface(dp.getCommonHandler().getDialogFont());
            sendButton.setGravity(Gravity.CENTER);

            buttons[0] = sendButton;
            sendButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    saves.setSavedNameForScore(edit.getText().toString());
                    submitRecordLong(edit.getText().toString(), score, game, addon, includeTotal, dismiss, withBanners);
                }
            });

            Button cancelButton = (Button) dialog.findViewById(R.id.submit_score_cancel);
            cancelButton.setTypeface(dp.getCommonHandler().getDialogFont());

            cancelButton.setGravity(Gravity.CENTER);
            buttons[1] = cancelButton;
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // -1L marks the long score as not sent.
                    saves.setGlobalSavedScoreLong(-1L);
                    dialog.dismiss();
                }
            });

            DialogSettings.setDialogParams(displayMetrics, false);

            sendButton.setLayoutParams(DialogSettings.setOneDialogParamsMenuRight(displayMetrics));
            cancelButton.setLayoutParams(DialogSettings.setOneDialogParamsMenuLeft(displayMetrics));
            int max = 0;
            int longestIndex = 0;
            for (int i = 0; i < 2; i++) {
                if (buttons[i].getText().length() > max) {
                    max = buttons[i].getText().length();
                    longestIndex = i;
                }
                buttons[i].setShadowLayer(3, -1, 2, Color.BLACK);
            }

            ObbevelActivity h = (ObbevelActivity) dp.getCommonHandler();
            float textSize = h.getButtonTextSize(buttons[longestIndex]) / 1.7f;
            sendButton.setTextSize(textSize);
            h.animateButton(sendButton);
            h.animateButton(cancelButton);
            cancelButton.setTextSize(textSize);
            dialog.setCancelable(false);

            DialogsHandler.showDialogWithoutNovigation(dialog);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Ends a game. It tracks the game, increments the played-games count, and optionally plays the
     * game-over sound. It then compares the score with the saved best for the given mode and, if
     * asked, adds the score to the lifetime total. A new record, or a nonzero total addition,
     * opens a result dialog offering a new game or submission. Otherwise a smaller dialog shows
     * the score against the best with a single try-again button.
     */
    public void finishGame(final int totalnum,
                           final int gmode,
                           final Game game,
                           final String addon,
                           final boolean playSound,
                           final String gameName,
                           final boolean addToTotal) {
        TrackingHelper.finishGame(saves);
        saves.increaseGamesNum();
        if(playSound)
            SoundManager.getInstance().playSound(SoundManager.SOUND_GAME_OVER);

        DataProvider dp = DataProvider.getInstance();
        // score holds the classic best from before this game. The timed modes replace it with
        // their own saved best, so the messages below compare against the right mode.
        int score = saves.getSavedScore();
        // isNewTotal stays false when the game is not added to the total.
        boolean isNewTotal = addToTotal;

        // Adds the game to the lifetime total. A zero-score game still counts as played but leaves
        // isNewTotal false. Example: a total of 500 plus a game of 40 gives 540, and isNewTotal is
        // true.
        if(addToTotal){
            saves.setSavedTOTALScore(saves.getSavedTOTALScore() + game.getGameScore());
            saves.increaseSavedTOTALGames();
            isNewTotal = game.getGameScore()!=0;
        }

        boolean newRecord=false;
        // Only a strictly greater score is a record; equalling the best is not. In classic mode
        // the new best and its addon are saved, and the world position is then requested in the
        // background; any exception from that is printed and ignored.
        if (gmode == GAME_MODE_CLASSIC){
            if(game.getGameScore() > score) {
                saves.setSavedScore(game.getGameScore());
                saves.setSavedAddon(addon);
                newRecord=true;
                try {
                    checkWorldPosition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The timed modes keep separate bests and do not request a world position.
        if (gmode == GAME_MODE_TIME){
            score = saves.getSavedScoreTimed();
            if(game.getGameScore() > score) {
                saves.setSavedScoreTimed(game.getGameScore());
                newRecord=true;
            }
        }
        if (gmode == GAME_MODE_TIME2){
            score = saves.getSavedScoreTimed7x7();
            if(game.getGameScore() > score) {
                saves.setSavedScoreTimed7x7(game.getGameScore());
                newRecord=true;
            }
        }
        // scoreNotChanged is true when only the total changed. It later decides whether submission
        // sends both scores or only the total.
        if (newRecord||isNewTotal) {
            boolean scoreNotChanged = !newRecord;
            final ICommonHandler ch = dp.getCommonHandler();
            final Dialog dialog = new Dialog(ch.getContext(), android.R.style.Theme_Translucent);
            Resources r = dp.getCommonHandler().getContext().getResources();

            String message;
            // Message choice. A record plus a total addition gives new_highscore followed by both
            // total lines. A total addition alone gives your_scores with this game's score and the
            // best. A record alone gives new_highscore only. Example in classic: a best of 120 and
            // a game of 150 with addToTotal gives new_highscore for 150 plus both totals.
            if(isNewTotal)
                if(newRecord) {
                    String ns = r.getString(R.string.new_highscore);
                    message = String.format(ns,game.getGameScore())
                            + getTotalStringAll() + getTotalStringGame();
                }
                else {
                    String ns = r.getString(R.string.your_scores);
                    message = String.format(ns,game.getGameScore(),score)
                            + getTotalStringAll() + getTotalStringGame();
                }
            else {
                message = String.format(r.getString(R.string.new_highscore),game.getGameScore());
            }
            // The rank is looked up for the saved classic best, which already holds this game's
            // score when it set a classic record. It is appended only when positive: as the plain
            // number up to 100, and through worlds_top_final above that.
            int position = GlobalPositionServiceOptimal.getWorldPosition(saves.getSavedScore());
            boolean gotPosition = position>0;
            String worlds_rank = ch.getContext().getResources().getString(R.string.worlds_rank)+" "+
                    (position>0 ?
                            (position>100?String.format(ch.getContext().getResources().getString(R.string.worlds_top_final),position) : position)
                    :ch.getContext().getResources().getString(R.string.world_na));
            if (gotPosition)
                message += "\n\n"+worlds_rank;
            displayMetrics = new DisplayMetrics();
            ((Activity) ch.getContext()).getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);
            final int p = displayMetrics.widthPixels;
            // The window feature is requested before content is set, as Android requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.finishgame);
            // Not cancelable, so the player has to pick one of the two buttons.
            dialog.setCancelable(false);

            // The window is p*12/13 wide, 996 px at p = 1080, and p*8.8/9*1.15 high, 1214 px.
            dialog.getWindow().setLayout(p*12/13, (int) (p*8.8/9*1.15));

            Button[] buttons = new Button[2];

            AutoResizeTextViewNew messageText = (AutoResizeTextViewNew) dialog
                    .findViewById(R.id.finishgame_title);
            messageText.setText(R.string.game_over_moves);
            messageText.setTextSize(200);
            messageText.setTypeface(dp.getCommonHandler().getDialogFont());
            messageText.setBackgroundResource(R.drawable.bg_header_menu1x);
            messageText.setGravity(Gravity.CENTER_HORIZONTAL);

            AutoResizeTextViewNew bodyText = (AutoResizeTextViewNew) dialog
                    .findViewById(R.id.finishgame_best);
            bodyText.setTextSize(200);

            bodyText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            bodyText.setTypeface(dp.getCommonHandler().getDialogFont());
            bodyText.setText(message);

            // The title is 922 by 180 px at p = 1080.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    (int)(p*12/14.05), p/6);
            llp.gravity = Gravity.CENTER;

            messageText.setLayoutParams(llp);
            messageText.setPadding(p / 20, 0, p / 20, p/60);



            bodyText.setPadding(p / 8, p / 30, p / 8, 0);
            // The body is 922 by 776 px at p = 1080 and centred.
            LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(
                    (int)(p*12/14.05),(int)(p/1.6*1.15));
            lpb.gravity = Gravity.CENTER;

            bodyText.setLayoutParams(lpb);
            bodyText.setGravity(Gravity.CENTER);
            Button PlayagainButton = (Button) dialog.findViewById(R.id.finishgame_ok);
            PlayagainButton.setText(R.string.new_game);
            PlayagainButton.setBackgroundDrawable(ch.getContext()
                    .getResources()
                    .getDrawable(R.drawable.b_menu_fill2));
            PlayagainButton.setTypeface(dp.getCommonHandler().getDialogFont());
            PlayagainButton.setGravity(Gravity.CENTER);
            buttons[0] = PlayagainButton;
            // New game: if this game set a record, the global score is marked as not sent, and the
            // total is always marked. The high-score dialog will therefore offer to send them.
            // Play then restarts.
            PlayagainButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(!scoreNotChanged)
                        saves.setGlobalSavedScore(-1);
                    saves.setGlobalSavedTOTALScore(-1);
                    dialog.dismiss();
                    dp.getCommonHandler().start(true);
                }
            });
            Button saveButton = (Button) dialog.findViewById(R.id.finishgame_send);
            saveButton.setText(R.string.submit_high_score);
            saveButton.setGravity(Gravity.CENTER);
            saveButton.setTypeface(dp.getCommonHandler().getDialogFont());
            saveButton.setBackgroundDrawable(ch.getContext()
                    .getResources()
                    .getDrawable(R.drawable.b_menu_fill2));
            buttons[1] = saveButton;

            final boolean cacheAddToTotal = isNewTotal;
            // Submit sends this game's own score to submitToGlobal, with includeTotal taken from
            // isNewTotal and dismiss from scoreNotChanged, so when only the total changed, just
            // the total is sent. start(false) runs before the name dialog opens.
            saveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    dp.getCommonHandler().start(false);
                    submitToGlobal(game.getGameScore(), gameName, addon, cacheAddToTotal, scoreNotChanged, false);
                }
            });

            PlayagainButton.setLayoutParams(DialogSettings.setOneDialogParamsMenuLeft(displayMetrics));
            saveButton.setLayoutParams(DialogSettings.setOneDialogParamsMenuRight(displayMetrics));

            int max = 0;
            int longestIndex = 0;
            // The button with the longer text sets the shared text size, and a tie keeps the
            // new-game button.
            for (int i = 0; i < 2; i++) {
                if (buttons[i].getText().length() > max) {
                    max = buttons[i].getText().length();
                    longestIndex = i;
                }
            }
            ObbevelActivity h = (ObbevelActivity) dp.getCommonHandler();
            float textSize = h.getButtonTextSize(buttons[longestIndex]);
            PlayagainButton.setTextSize(textSize);
            h.animateButton(PlayagainButton);
            h.animateButton(saveButton);
            saveButton.setTextSize(textSize);


            // A failure to show the dialog is printed and otherwise ignored.
            try {
                DialogsHandler.showDialogWithoutNovigation(dialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {

            // Reached when there is no record and nothing was added to the total. The score is
            // shown against the mode's best with a single try-again button, and any exception
            // while building the dialog is printed.
            try {
                ICommonHandler ch = dp.getCommonHandler();
                final Dialog dialog = new Dialog(ch.getContext(), android.R.style.Theme_Translucent);

                displayMetrics = new DisplayMetrics();
                ((Activity) ch.getContext()).getWindowManager().getDefaultDisplay()
                        .getMetrics(displayMetrics);
                int p = displayMetrics.widthPixels;
                Button[] buttons = new Button[2];

                Window window = dialog.getWindow();
                // A shorter window than the result dialog: 996 by 720 px at p = 1080.
                window.setLayout(p*12/13, (int) (p * 9 / 13.5));

                // Here too the window feature is requested before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.finishgame);
                Resources r = dp.getCommonHandler().getContext().getResources();

                String s;
                // your_scores takes this game's score first and the best second, for example 80
                // against a best of 120.
                s = String.format(r.getString(R.string.your_scores),
                        game.getGameScore(),score);

                AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog
                        .findViewById(R.id.finishgame_title);

                title.setText(R.string.game_over_moves);

                title.setTextSize(200);

                title.setTypeface(dp.getCommonHandler().getDialogFont());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        (int)(p*12/14.05), p/6);
                params.gravity = Gravity.CENTER;
                title.setLayoutParams(params);

                title.setPadding(0, 0, p / 20, 0);
                title.setGravity(Gravity.CENTER_HORIZONTAL);
                title.setBackgroundResource(R.drawable.bg_header_menu1x);
                AutoResizeTextViewNew yourScore = (AutoResizeTextViewNew) dialog
                        .findViewById(R.id.finishgame_best);
                yourScore.setTextColor(Color.parseColor("#2e6fba"));
                yourScore.setTextSize(80);
                yourScore.setGravity(Gravity.CENTER_HORIZONTAL);
                yourScore.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                yourScore.setTypeface(dp.getCommonHandler().getDialogFont());

                yourScore.setText(s);
                yourScore.setPadding(p / 10, p / 30, p / 10, 0);
                // The score text area is 922 by 360 px at p = 1080.
                yourScore.setLayoutParams(new LinearLayout.LayoutParams(
                        (int)(p*12/14.05), p/3));

                Button button = (Button) dialog.findViewById(R.id.finishgame_ok);
                button.setText(R.string.dialog_try_again);
                button.setBackgroundDrawable(ch.getContext()
                        .getResources()
                        .getDrawable(R.drawable.b_menu_fill2));
                button.setTypeface(dp.getCommonHandler().getDialogFont());
                button.setTextSize(11);
                buttons[0] = button;
                button.setGravity(Gravity.CENTER);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        dialog.dismiss();
                        dp.getCommonHandler().start(true);
                    }

                });
                // Single-button params come from DialogSettings. The text size is refitted below,
                // replacing the 11 set above.
                button.setLayoutParams(DialogSettings.setDialogParams(displayMetrics,false));
                int max = 0;
                int longestIndex = 0;
                // Only the one button in the array is measured. buttons[1] stays null in this branch.
                for (int i = 0; i < 1; i++) {
                    if (buttons[i].getText().length() > max) {
                        max = buttons[i].getText().length();
                        longestIndex = i;
                    }
                }
                ObbevelActivity h = (ObbevelActivity) dp.getCommonHandler();
                float textSize = h.getButtonTextSize(buttons[longestIndex]);

                h.animateButton(button);
                button.setTextSize(textSize);

                DialogsHandler.showDialogWithoutNovigation(dialog);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the mode for the four-argument overload. The flag is false when the saved global
     * score is -1, or when totals are shown and the global total is -1; otherwise it is true.
     * Example: a failed submission left the score at -1, so the flag is false and the dialog
     * offers a send button.
     */
    public void showHighScoreDialog(final String game, final boolean total, final boolean withBanners) {
        if((saves.getGlobalSavedScore() == -1 ||
                (total && saves.getGlobalSavedTOTALScore() == -1))) {
            showHighScoreDialog(game, total, false, withBanners);
        } else {
            showHighScoreDialog(game, total, true, withBanners);
        }
    }
    /**
     * Shows the player's best, lifetime total, total games and, when known, world rank as a
     * two-column table sized to the screen, optionally with banners. The bottom area holds only a
     * close button when needToSendScoresFirst is set or no -1 marker applies. Otherwise it adds a
     * send button that reopens the name dialog through submitToGlobal.
     */
    public void showHighScoreDialog(final String game,
                                    final boolean total,
                                    boolean needToSendScoresFirst,
                                    final boolean withBanners){

        final DataProvider dp = DataProvider.getInstance();
        ICommonHandler ch = dp.getCommonHandler();
        ObbevelActivity h = ((ObbevelActivity) dp.getCommonHandler());
        final Dialog dialog = new Dialog(ch.getContext());
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Resources r =  dp.getCommonHandler().getContext().getResources();
        // A rank above 0 adds a fourth row and switches to the taller layout below.
        int rank = GlobalPositionServiceOptimal.getWorldPosition(saves.getSavedScore());
        boolean gotRank = rank>0;

        displayMetrics = new DisplayMetrics();
        ((Activity)ch.getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        Button[] buttons = new Button[2];

        int p = displayMetrics.widthPixels;
        // The window feature is requested before setContentView, as Android requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.showhighscores);
        RelativeLayout adLayout = (RelativeLayout) dialog.findViewById(R.id.adLayout);
        // Empties the layout's ad container so that no earlier view remains inside it.
        adLayout.removeAllViews();
        AutoResizeTextViewNew messageText = (AutoResizeTextViewNew) dialog
                .findViewById(R.id.highscores_title);
        messageText.setTextSize(200);
        messageText.setTypeface(dp.getCommonHandler().getDialogFont());

        messageText.setPadding(p / 15, p / 50, p / 15, p / 40);
        messageText.setGravity(Gravity.LEFT);

        ArrayList<String> titles = new ArrayList<String>();
        // The titles are the score strings formatted with a blank in place of the number, so the
        // numbers can go in a separate column.
        titles.add(String.format(r.getString(R.string.best_result), " "));
        titles.add(String.format(
                ch.getContext().getResources()
                        .getString(R.string.total_score_all), " "));
        titles.add(String.format(
                ch.getContext().getResources()
                        .getString(R.string.total_score_game), " "));
        ArrayList<String> values = new ArrayList<String>();
        values.add(saves.getSavedScore()+"");
        values.add(saves.getSavedTOTALScore()+"");
        values.add(saves.getSavedTOTALGames()+"");
        if (gotRank){
            // Above 100 the rank title uses worlds_top_final, again with a blank for the number.
            // The rank itself goes in the value column.
            titles.add(ch.getContext().getResources().getString(R.string.worlds_rank) + " " +
                    (rank > 100 ?
                            String.format(ch.getContext().getResources().getString(R.string.worlds_top_final), " "):" "));
            values.add(String.valueOf(rank>0?rank:ch.getContext().getResources().getString(R.string.world_na)));
        }
        ArrayList<TextView> cells = new ArrayList<TextView>();
        TableLayout tl = (TableLayout) dialog
                .findViewById(R.id.bestResult);
        // Each row pairs a right-aligned title with a left-aligned value, and both are also
        // collected in cells for fitting.
        for(int i =0;i<titles.size();i++){
            TableRow row = new TableRow(dp.getCommonHandler().getContext());
            TextView v1 = new TextView(dp.getCommonHandler().getContext());
            v1.setTypeface(dp.getCommonHandler().getDialogFont());
            v1.setSingleLine(true);
            v1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            v1.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            v1.setTextColor(Color.BLACK);
            v1.setText(titles.get(i));
            TextView v2 = new TextView(dp.getCommonHandler().getContext());
            v2.setTypeface(dp.getCommonHandler().getDialogFont());
            v2.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            v2.setTextColor(Color.BLACK);v2.setSingleLine(true);
            v2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            v2.setText(values.get(i));
            cells.add(v1);
            cells.add(v2);
            if(gotRank) {

                v1.setTextSize(p / 18);
                v2.setTextSize(p/ 18);
                // The title takes two thirds of the table width less p/9, and the value one third.
                // Example at p = 1080: 975.2 - 120 gives 855, so the cells are 570 and 285 px
                // wide, with each row 155 px high.
                int sz = (int) (p * 11 / 14 * 1.15f-p/9) / 3;
                int szv = (int) (p/8*1.15f);
                row.addView(v1,sz*2,szv);
                row.addView(v2,sz,szv);
            } else {
                v1.setTextSize(p / 18);
                v2.setTextSize(p/ 18);
                int sz = (int) (p * 11 / 14 * 1.15f-p/9) / 3;
                int szv = (int) (p/8*1.15f);
                row.addView(v1,sz*2,szv);
                row.addView(v2,sz,szv);

            }
            tl.addView(row,LayoutParams.MATCH_PARENT,(int) (p/8*1.15f));
        }

        int max = 0;
        int longestIndex = 0;
        // The cell with the most characters is fitted by the activity, and that size, in pixel
        // units, goes to every cell so the table shares one text size.
        for(int i=0;i<cells.size();i++) {
            if(cells.get(i).getText().length()>max) {
                max = cells.get(i).getText().length();
                longestIndex = i;
            }
        }
        float ts = h.getFitTextSize(cells.get(longestIndex));
        for(TextView a:cells) {
            a.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
        }

        // With a rank, the panel is 975 by 1214 px at p = 1080 and the table 855 by 730 px.
        // Without one, the panel is 960 px high and the table 487 px.
        if(gotRank) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    (int) (p * 11 / 14 * 1.15f), (int) (p * 8.8 / 9 * 1.15f));

            LinearLayout scrollLinear = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
            boolean noAd = ObbevelCBAndTrackActivity.NO_AD_NO_LINKS || saves.isAdRemoved();
            if(ch.getAdHandler().getBanners()!=null
                    &&ch.getAdHandler().getBanners().size() >0
                    &&withBanners&&!noAd) {
                int height = (int) (p*8.8/36*1.15f);
                int alPixels = height*ch.getAdHandler().getBanners().size();
                lp.setMargins(0,alPixels,0,0);
                scrollLinear.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                dialog.getWindow().setLayout((int) (p*11/14 * 1.15f), LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams lpBanners = new LinearLayout.LayoutParams((int)(p*11/14*1.15f),height);
                // Each banner is detached from its previous parent before being added, because a
                // view can have only one parent.
                for (int i = 0;i < ch.getAdHandler().getBanners().size();i++) {
                    if(ch.getAdHandler().getBanners().get(i).getParent()!=null)
                        ((ViewGroup)ch.getAdHandler().getBanners().get(i).getParent()).removeView(ch.getAdHandler().getBanners().get(i));
                    scrollLinear.addView(ch.getAdHandler().getBanners().get(i),lpBanners);

                }
            }
            else {
                dialog.getWindow().setLayout((int) (p*11/14 * 1.15f), (int) (p*8.8 / 9 * 1.15f));
            }

            //Set sizes
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().findViewById(R.id.highscores).
                    setLayoutParams(lp);


            messageText.setLayoutParams(new LinearLayout.LayoutParams(
                    (int)(p*11/14*1.15f),(int)(p/8*1.15f))
            );
            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                    (int)(p*11/14*1.15f)-p/9,(int)(p/1.7*1.15f));
            tlp.gravity = Gravity.CENTER;
            tlp.setMargins(0, p/20, 0, 0);
            tl.setLayoutParams(tlp);
        }
        else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    (int) (p * 11 / 14 * 1.15f), p * 8 / 9);

            LinearLayout scrollLinear = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
            boolean noAd = ObbevelCBAndTrackActivity.NO_AD_NO_LINKS || saves.isAdRemoved();
            if(ch.getAdHandler().getBanners()!=null
                    &&ch.getAdHandler().getBanners().size() >0
                    &&withBanners&&!noAd) {
                int height = (int) (p*8.8/36*1.15f);
                int alPixels = height*ch.getAdHandler().getBanners().size();
                lp.setMargins(0,alPixels,0,0);
                scrollLinear.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                dialog.getWindow().setLayout((int) (p*11/14 * 1.15f), LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams lpBanners = new LinearLayout.LayoutParams((int)(p*11/14*1.15f),height);
                for (int i = 0;i < ch.getAdHandler().getBanners().size();i++) {
                    if(ch.getAdHandler().getBanners().get(i).getParent()!=null)
                        ((ViewGroup)ch.getAdHandler().getBanners().get(i).getParent()).removeView(ch.getAdHandler().getBanners().get(i));
                    scrollLinear.addView(ch.getAdHandler().getBanners().get(i),lpBanners);

                }
            }
            else {
                // Without banners the window is p*8/9*1.15 high, 1104 px at p = 1080.
                dialog.getWindow().setLayout((int) (p*11/14 * 1.15f), (int) (p * 8 / 9  * 1.15f));
            }

            lp.gravity = Gravity.CENTER;
            dialog.getWindow().findViewById(R.id.highscores).
                    setLayoutParams(lp);
            lp = new LinearLayout.LayoutParams(
                    (int) (p * 11 / 14 * 1.07), (int) (p / 8 * 1.15f));
            messageText.setLayoutParams(lp);
            lp.gravity = Gravity.CENTER;

            messageText.setBackgroundResource(R.drawable.bg_header_menu1x);
            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                    (int)(p*11/14*1.15f)-p/9,(int)(p/1.7*1.15f/1.5));
            tlp.gravity = Gravity.CENTER;
            tlp.setMargins(0, p/20, 0, 0);
            tl.setLayoutParams(tlp);
        }

        Button closeButton = (Button) dialog.findViewById(R.id.highscores_ok);
        closeButton.setBackgroundDrawable(ch.getContext()
                .getResources()
                .getDrawable(R.drawable.b_menu_fill2));
        closeButton.setTypeface(dp.getCommonHandler().getDialogFont());
        closeButton.setGravity(Gravity.CENTER);
        buttons[0] = closeButton;
        // Close only cancels the dialog and leaves the saved markers unchanged.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // The close button stands alone when the flag is set, or when neither relevant global
        // value is -1. Totals count only when they are shown.
        if(needToSendScoresFirst||(saves.getGlobalSavedScore() != -1 &&
                (!total || saves.getGlobalSavedTOTALScore() != -1))) {
            closeButton.setLayoutParams(DialogSettings.setOneDialogParams(displayMetrics));
            float textSize = h.getButtonTextSize(closeButton);
            h.animateButton(closeButton);
            closeButton.setTextSize(textSize/1.5f);
        }else {
            // With the menu ad loaded, DialogSettings is told whether the device is a tablet;
            // otherwise it receives false.
            if(adHandler.isObbevelMenuAdLoaded()) {
                DialogSettings.setDialogParams(displayMetrics,adHandler.isTablet());
            }
            else
                DialogSettings.setDialogParams(displayMetrics, false);

            Button sendButton = (Button) dialog.findViewById(R.id.highscores_send);
            sendButton.setBackgroundDrawable(ch.getContext()
                    .getResources()
                    .getDrawable(R.drawable.b_menu_fill2));
            sendButton.setTypeface(dp.getCommonHandler().getDialogFont());
            buttons[1] = sendButton;
            sendButton.setGravity(Gravity.CENTER);
            // Send reopens the name dialog for the saved best and its addon. dismiss is true when
            // the board score is not marked -1, so in that case only the total is sent.
            sendButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                    submitToGlobal(saves.getSavedScore(), game,
                            saves.getSavedAddon(), total, saves.getGlobalSavedScore()!=-1,withBanners);
                }
            });

            sendButton.setLayoutParams(DialogSettings.setOneDialogParamsMenuRight(displayMetrics));
            closeButton.setLayoutParams(DialogSettings.setOneDialogParamsMenuLeft(displayMetrics));
            max = 0;
            longestIndex = 0;
            for (int i = 0; i < 2; i++) {
                if (buttons[i].getText().length() > max) {
                    max = buttons[i].getText().length();
                    longestIndex = i;
                }
            }
            float textSize = h.getButtonTextSize(buttons[longestIndex]);
            h.animateButton(closeButton);
            h.animateButton(sendButton);
            // Top padding of p/480 on both buttons, which is 2 px at p = 1080.
            int padd = p/480;
            sendButton.setPadding(0,padd,0,0);
            closeButton.setPadding(0,padd,0,0);
            closeButton.setTextSize(textSize);
            sendButton.setTextSize(textSize);
        }

        // Shown through the overload that also receives the ad handler.
        DialogsHandler.showDialogWithoutNavigation(dialog,adHandler);
    }

}
