/*
 * Runs the whole game in one activity. onCreate moves old saved counters to per-mode keys, sets up
 * notifications, ads, sound and tracking, then starts the current level once
 * showPrivacyPolicyDialog calls back. start(boolean) turns the selected movement mode's level
 * number into a Level. start(Level) and initGameField then build the header and a fresh
 * DrawingView board. checkSolutions and showEndLevelDialog decide after each game whether to
 * advance, offer a rewarded retry or restart. The fields popup, timer, openDialog and isFullScreen
 * are shared by every overlay, so the board is paused and the banner shown while anything covers
 * it. Background tracker requests store a per-mode percentile that the progress bars draw.
 */
package com.obbevel.paxman.masters;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.obbevel.common.Game;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.ad.service.InterstitialAdListener;
import com.obbevel.common.ad.service.RewardedAdListener;
import com.obbevel.common.dialogs.DialogSettings;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.performance.PerfTracker;
import com.obbevel.common.record.RateShareNoAdsHandler;
import com.obbevel.common.record.RecordHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.sound.SoundManager;
import com.obbevel.common.sound.SoundType;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.tracking.TrackingHelper;
import com.obbevel.common.ui.AutoResizeTextView;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.Type;
import com.obbevel.common.vibro.VibroManager;
import com.obbevel.notification.NotificationWorker;
import com.obbevel.notification.RecordPush;
import com.obbevel.paxman.masters.levels.Generator;
import com.obbevel.paxman.masters.levels.Level;
import com.obbevel.paxman.masters.levels.LevelsBuilder;
import com.obbevel.paxman.masters.logic.DrawingView;
import com.obbevel.paxman.masters.logic.MovementMode;
import com.obbevel.paxman.masters.tracker.TrackerService;
import com.obbevel.paxman.masters.tracker.TrackerThread;
import com.obbevel.paxman.masters.util.GameData;
import com.obbevel.paxman.masters.util.SizeUtil;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Implements both ad listener interfaces so the ad handler reports events straight back here. The
 * rewarded-video callbacks drive the retry-after-failure flow. The interstitial callbacks keep
 * isFullScreen in step with the full-screen ad.
 */
public class Pathman extends ObbevelActivity implements RewardedAdListener, InterstitialAdListener {


    /**
     * Key used for saves, the notification worker's input and unique work name, and the tracker
     * service. The tracker gets it unchanged for SWIPE and with a suffix for ARROWS.
     */
    public static final String GAME_NAME = "paxmanmasters";

    static final String MY_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    static final String REWARDED_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * Checked only while updateHeader builds the header. When true, the header gains a test
     * column, and taps on the '#' or the level number declare the level won at once.
     */
    public static boolean TEST_MODE = false;
    public RelativeLayout main;
    public int gameMode = 100;
    /**
     * Level now on the board. start(Level) sets it; the header label, the end-of-level text and
     * the replay after a rewarded video all read it.
     */
    Level level;
    private AutoResizeTextViewNew levelString;
    private LinearLayout scoreLayout;
    private ResourceHandler resHandler;
    /**
     * start(Level) replaces it for every level, and initGameField clears its busy flag once the
     * board is built.
     */
    private Game game = new Game(this, 0.0);
    /**
     * Cached movement mode. It stays null until getSelectedMode reads it from saves, and
     * afterwards only the menu's play buttons change it.
     */
    private MovementMode selectedMode;
    /**
     * Chooses between two mode panels and CLASSIC alone in the menu. onCreate sets it to true on
     * every launch, whatever the saved flag holds.
     */
    private boolean isArrowModeEnabled = true;
    /**
     * True from onCreate until the first start(boolean). While it is true, onResume does not
     * resume a board.
     */
    boolean justCreated = false;
    public boolean isNotStep = false;
    /**
     * The single overlay popup: either the READY countdown or a tutorial hint. Both show methods
     * create one only while this is null, so it must be dismissed and nulled before another can
     * appear.
     */
    PopupWindow popup = null;
    /**
     * True while the READY countdown is on screen; onFinish's delayed cleanup clears it.
     */
    public boolean isStartPopup = false;
    /**
     * Countdown behind the READY popup. Every early dismissal cancels and nulls it, so its
     * onFinish does not later resume a board that a menu or key press has taken over.
     */
    CountDownTimer timer = null;
    /**
     * Tutorial pointer image. showHand(int, int) adds one only while this is null, and removeHand
     * clears it.
     */
    ImageView hand = null;
    /**
     * Set by videoRewarded. videoClosed then replays the same level instead of reporting a
     * failure, and showEndLevelDialog does nothing while it is true.
     */
    private boolean rewarded = false;
    /**
     * Handler on the main looper. The delayed UI steps (tracker start-up, privacy dialog,
     * end-of-level continuation, countdown cleanup) run through it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set after a rewarded replay. The next onResume, which follows the video closing, then skips
     * resuming the board, and it clears the flag again.
     */
    boolean started = false;
    /**
     * Text form of the current level. In test mode it is sent with the like request.
     */
    String levelMapString = null;
    /**
     * The board view. initGameField replaces it for each level, and every dialog, popup and ad
     * pauses or resumes it.
     */
    DrawingView drawingView = null;
    /**
     * Header menu icon. updateHeader gives it the ad variant when hasMenuBanner is true, and a
     * click resets it to the plain icon.
     */
    ImageView menu = null;
    ImageView showVideoButton = null;
    private final String LEVEL_DIFFICULTY_LIKE_KEY;

    private final String LEVEL_TOLIKE__KEY;
    ImageButton info;


    {
        LEVEL_DIFFICULTY_LIKE_KEY = "likeDiffID.";
        LEVEL_TOLIKE__KEY = "likeLevelID";
    }

    /**
     * Container of a progress bar. updateHeader and createModeMenuView each assign a new one
     * before drawTrackerField fills it, so it always refers to the bar built last.
     */
    RelativeLayout progressLayout;

    /**
     * Reads the saved mode only once. Only the exact ARROWS name selects ARROWS; a missing or
     * different value, or no saves object yet, gives SWIPE.
     */
    public MovementMode getSelectedMode() {
        if (selectedMode == null) {
            if (saves != null) {
                if (saves.getStringParam("selectedMode", "").equals(MovementMode.ARROWS.name()))
                    selectedMode = MovementMode.ARROWS;
                else selectedMode = MovementMode.SWIPE;
            } else
                selectedMode = MovementMode.SWIPE;
        }
        return selectedMode;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters here. saves must exist before the key migrations and notification checks, and
     * GameData needs it too. initCommonUtils creates the adHandler that fills the ad layout below
     * and reloads ads later. The first level starts only inside the privacy dialog callback, about
     * 1.5 s after creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or main and splash would be null.
        setContentView(R.layout.main);

        main = findViewById(R.id.main);
        main.setGravity(Gravity.FILL_VERTICAL);

        View splash = findViewById(R.id.splash);

        saves = new SavesHandler(this, GAME_NAME);

        // Moves an old single total-games counter into the SWIPE key and then zeroes it, so the
        // move happens only once. For example, a stored 12 becomes savedTotalGames_SWIPE = 12.
        if (saves.getSavedTOTALGames() != 0) {
            saves.setIntParam("savedTotalGames_" + MovementMode.SWIPE.toString(), saves.getSavedTOTALGames());
            saves.setSavedTOTALGames(0);
        }

        // Moves an unsuffixed progress value to the key of the saved mode and zeroes the old key.
        // This runs once per stored value, like the counter above.
        if (saves.getIntParam("lastStoredProgress", 0) != 0) {
            saves.setIntParam("lastStoredProgress_" + saves.getStringParam("selectedMode", ""), saves.getIntParam("lastStoredProgress", 0));
            saves.setIntParam("lastStoredProgress", 0);
        }

        // Same one-time move for the count of players ahead.
        if (saves.getIntParam("players_ahead", 0) != 0) {
            saves.setIntParam("players_ahead_" + saves.getStringParam("selectedMode", ""), saves.getIntParam("players_ahead", 0));
            saves.setIntParam("players_ahead", 0);
        }

        // Looks for a running instance of the notification service class.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // A running service is stopped with the same extras it was started with.
            // askForNotification then schedules the periodic worker in its place.
            if (RecordPush.class.getName().equals(service.service.getClassName())) {
                System.out.println("TestGame  " + service.service.getClassName());
                Intent serviceIntent = new Intent(this, RecordPush.class);
                serviceIntent.putExtra("gamename", GAME_NAME);
                serviceIntent.putExtra("classname", "com.obbevel.paxman.masters.Pathman");
                stopService(serviceIntent);
                askForNotification();
            }
        }

        // "firstStart" turns true once the first start is over (set in the second block below).
        if (!saves.getBooleanParam("firstStart", false)) {
            // On a first start, push notifications are switched on before the check reads them
            // back, so the permission prompt or the scheduling runs once on a fresh install.
            saves.setPushNotif(true);
            if (saves.canPushNotif()) {
                askForNotification();
            }
        }

        // Notifications are rescheduled when allowed but stopped earlier, for example after a
        // denied permission. When they are not allowed, every WorkManager job of the app is
        // cancelled and the state is marked stopped.
        if (saves.canPushNotif() && saves.getBooleanParam("pushstopped", false)) {
            askForNotification();
        }else if (!saves.canPushNotif()){
            try {
                WorkManager mWorkManager = WorkManager.getInstance(this);
                mWorkManager.cancelAllWork();
                saves.setBooleanParam("pushstopped", true);
                saves.setStringParam("reward_notif_time", " ");
            }catch (Throwable e){
                e.printStackTrace();
            }

        }

        // GameData supplies the per-mode level numbers read by start, the header and the tracker,
        // so it is set up before any of them runs.
        GameData.initInstance(saves, this);
        DataProvider.initInstance(this, this, GAME_NAME);

        initCommonUtils();

        //make common static size util instance
        SizeUtil.initInstance(displayMetrics, getAdHeight() + displayMetrics.widthPixels / 7);


        // The ad layout is filled only when the screen is at least 320 pixels tall. It is brought
        // to the front so later views added to the screen do not cover it.
        if (displayMetrics.heightPixels >= 320) {
            RelativeLayout adLayout = findViewById(R.id.adLayout);
            adLayout.bringToFront();
            adHandler.fillAdLayout(adLayout);
        }

        // First-start defaults: sound on, arrow mode stored as disabled, and the first-start flag
        // set so both first-start blocks above skip on later launches.
        if (!saves.getBooleanParam("firstStart", false)) {
            saves.setSound(true);
            saves.setBooleanParam("firstStart", true);
            saves.setBooleanParam("isArrowModeEnabled", false);
        }

        // Overrides whatever was stored, so the menu always offers both modes.
        isArrowModeEnabled = true;

        // Levels are parsed off the main thread. Looper.loop keeps this thread alive after parsing
        // ends. start(boolean) reads LevelsBuilder.allLevels, which this thread fills; it first
        // waits for the parse to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                LevelsBuilder.parseLevels();
                Looper.loop();
            }
        }).start();

        // Keeps onResume from resuming a board until start(boolean) clears this flag.
        justCreated = true;

        // 100 ms later, the percentile is requested for both modes, so either mode's bar can show
        // stored numbers when the menu opens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTracker(MovementMode.SWIPE);
                updateTracker(MovementMode.ARROWS);
            }
        }, 100);

        // After 1.5 s the splash stays up until showPrivacyPolicyDialog calls back. The callback
        // schedules an ad reload, hides the splash and starts the selected mode's current level.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPrivacyPolicyDialog(new Callable() {
                    @Override
                    public Void call() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adHandler.reloadAd();
                            }
                        }, 10);
                        isAdMobInterReady();
                        splash.setVisibility(View.GONE);
                        start(false);
                        return null;
                    }
                });
            }
        }, 1500);

    }

    /**
     * Creates the helpers the rest of the class reaches through fields: resHandler, adHandler and
     * recordHandler. The listeners are registered on the new ad handler so video and interstitial
     * events reach this activity. Sound, vibration, performance and first-start tracking are set
     * up in the same pass.
     */
    private void initCommonUtils() {
        resHandler = new ResourceHandler(this);
        SoundManager.getInstance().init(this);
        VibroManager.getInstance().init(this);
        int monthParity = Calendar.getInstance().get(Calendar.MONTH) % 2;
        adHandler = new AdHandler(this, saves, "YOUR_APPLOVIN_AD_UNIT_ID_1", 100000L, "YOUR_APPLOVIN_AD_UNIT_ID_2",
                "http://ads.example/instbanner/com.obbevel.paxman.masters.inter.txt", "YOUR_APPLOVIN_AD_UNIT_ID_3");
        adHandler.setRewardedAdListener(this);
        adHandler.getAdService().setInterstitialAdListener(this);
        // Video requests are allowed from the start, so isRewardedAdIsLoaded in checkSolutions can
        // become true.
        adHandler.getAdService().setVideoRequestAllowed(true);
        recordHandler = new RecordHandler(saves, adHandler);
        adHandler.setInterstitialAdId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        Performance.initInstance(this, saves);
        PerfTracker.getInstance().registerVisit();
        TrackingHelper.firstStartGame(saves);
    }

    /**
     * On Android 13 and later, POST_NOTIFICATIONS is needed. Without it, the request is made only
     * if notifications were not stopped before, and the answer arrives in
     * onRequestPermissionsResult with code 2002. With the permission, or on older versions, the
     * stopped flag is cleared and the worker is scheduled at once.
     */
    private void askForNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (!saves.getBooleanParam("pushstopped", false))
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 2002);
                return;
            }
            saves.setBooleanParam("pushstopped", false);
            sendNotification();
        } else {
            saves.setBooleanParam("pushstopped", false);
            sendNotification();
        }
    }

    /**
     * Schedules a NotificationWorker every 24 hours, first firing 24 hours from now. With KEEP, a
     * job already queued under the same unique name stays as it is, so repeated calls at each
     * launch do not push its first run further back.
     */
    public void sendNotification() {
        Data.Builder data = new Data.Builder();
        data.putString("classname", "com.obbevel.paxman.masters.Pathman");
        // The worker gets the game name and the push text joined by '=', and the push text alone.
        data.putString("gamename", GAME_NAME + "=" + getString(R.string.pushtext));
        data.putString("pushtext", getString(R.string.pushtext));
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(NotificationWorker.class, 24, TimeUnit.HOURS)
                .setInitialDelay(24, TimeUnit.HOURS)
                .setInputData(data.build())
                .build();
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(GAME_NAME + "_notification", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /**
     * A seventh of the screen width, capped at 75 pixels. A 360-pixel screen gives 51; a
     * 1080-pixel screen gives 154, so 75 is returned.
     */
    @Override
    public int getButtonHeight() {
        return displayMetrics.widthPixels / 7 <= 75 ? displayMetrics.widthPixels / 7 : 75;
    }

    /**
     * A third of the width, capped at 150 pixels. A 360-pixel screen gives 120; a 1080-pixel
     * screen is capped to 150.
     */
    @Override
    public int getButtonWidth() {
        return displayMetrics.widthPixels / 3 <= 150 ? displayMetrics.widthPixels / 3 : 150;
    }

    public DisplayMetrics getMetrics() {
        return displayMetrics;
    }

    public ResourceHandler getResHandler() {
        return resHandler;
    }


    /**
     * This override and the three after it return 0 or null.
     */
    @Override
    protected int getDescMain() {
        return 0;
    }

    @Override
    protected int getMusicMainResource() {
        return 0;
    }

    @Override
    public int getNextElems() {
        return 0;
    }

    @Override
    public Drawable getResourceSpec(Type t, int index) {
        return null;
    }

    @Override
    public com.obbevel.common.level.Level getCurrentLevel() {
        return null;

    }

    /**
     * Called when a game ends. A win goes straight to the end-of-level flow. A loss, on the UI
     * thread, pauses the board and offers a rewarded video when one is loaded, showing the banner
     * as well. Without a loaded video it reports the failure. The return value is always false.
     */
    @Override
    public boolean checkSolutions(boolean canContinue) {
        if (canContinue) {
            showEndLevelDialog(canContinue);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isRewardedAdIsLoaded()) {
                        drawingView.pause();
                        showRewardedDialog();
                        if (adHandler != null && adHandler.isUseSmartAd()) {
                            if (adHandler.getAdService() != null) {
                                adHandler.getAdService().showBanner();
                            }
                        }
                    } else
                        showEndLevelDialog(canContinue);
                }
            });
        }
        return false;
    }

    @Override
    public void notifyBoardAdater() {
    }

    @Override
    public void skipTurn() {
    }

    @Override
    public boolean performTwoSelectAction(Cell c1, Cell c2) {
        return false;
    }

    /**
     * resHandler is built here if it does not exist yet, so resources can be fetched before
     * initCommonUtils has run.
     */
    @Override
    public Drawable getResource(Type t) {
        if (resHandler == null) {
            resHandler = new ResourceHandler(this);
        }
        return resHandler.getResource(t);
    }

    @Override
    public int getSoundResource(SoundType st) {
        if (resHandler == null) {
            resHandler = new ResourceHandler(this);
        }
        return resHandler.getSoundResource(st);
    }

    /**
     * Back and Menu both leave the game. Any popup is dismissed and its countdown cancelled, the
     * board destroyed, a click played and openOptionsMenu called. If any step throws, including
     * when no board exists yet, the key falls back to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU)) {
            try {
                if (popup != null) {
                    try {

                        popup.dismiss();
                        popup = null;
                    } catch (Exception ignored) {
                    } finally {
                        openDialog = false;
                        // The banner is hidden only when no interstitial is full screen; otherwise
                        // its visibility is left to the ad.
                        if (!isFullScreen) {
                            if (adHandler != null && adHandler.isUseSmartAd()) {
                                if (adHandler.getAdService() != null) {
                                    adHandler.getAdService().hideBanner();
                                }
                            }
                        }
                    }


                    // Cancelling stops onFinish from later resuming a board that is being
                    // destroyed.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }


                drawingView.destroy();
                SoundManager.getInstance().playSound(SoundManager.SOUND_CLICK);
                openOptionsMenu();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shows the level's UI name for the selected mode. levelString must already exist, so
     * updateHeader creates it before calling this.
     */
    private void updateLevel() {
        levelString.setText("" + level.getUIName(getSelectedMode().name()));
    }

    /**
     * Lays a centred, full-width strip of bold white text over main and removes it after time
     * milliseconds. The strip is a third of the width tall, and its top margin centres it
     * vertically: on a 1080x1920 screen it is 360 tall at top 960 - 180 = 780, so it spans 780 to
     * 1140.
     */
    public void showScreenText(String text, int time) {
        final AutoResizeTextViewNew screentext = new AutoResizeTextViewNew(this, false);
        screentext.setGravity(Gravity.CENTER);
        screentext.setTextSize(200f);
        screentext.setText(text.trim());
        screentext.setTextColor(Color.WHITE);
        screentext.setTypeface(Typeface.DEFAULT_BOLD);
        screentext.setBackgroundDrawable(getResources().getDrawable(R.drawable.trans_back_dark));
        RelativeLayout.LayoutParams trp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        trp.width = displayMetrics.widthPixels;
        trp.height = displayMetrics.widthPixels / 3;
        trp.topMargin = displayMetrics.heightPixels / 2 - trp.width / 6;
        main.addView(screentext, trp);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (screentext != null) {
                    main.removeView(screentext);
                }
            }
        }, time);
    }

    /**
     * Rebuilds the in-game header from scratch: the menu icon, the '#' and level number, the test
     * column, and the progress bar. It then asks the tracker for fresh numbers. It replaces
     * levelString, menu, progressLayout, progText, progFront and info, so any earlier references
     * to them point at views that are no longer shown.
     */
    public void updateHeader() {
        scoreLayout.removeAllViews();

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);

        final AutoResizeTextViewNew hash = new AutoResizeTextViewNew(this);

        hash.setGravity(Gravity.CENTER);
        hash.setTextSize(150f);
        hash.setTypeface(GAME_FONT);
        hash.setTextColor(Color.YELLOW);
        hash.setText("#");
        hash.setPadding(0, 0, 0, displayMetrics.widthPixels / 64);

        levelString = new AutoResizeTextViewNew(this);

        levelString.setGravity(Gravity.CENTER);
        levelString.setTextSize(150f);
        levelString.setTypeface(GAME_FONT);
        levelString.setTextColor(Color.WHITE);

        levelString.setPadding(0, 0, 0, displayMetrics.widthPixels / 64);

        TableLayout menuTable = new TableLayout(this);
        menuTable.setStretchAllColumns(true);


        TableLayout headerTable = new TableLayout(this);
        headerTable.setStretchAllColumns(true);

        LinearLayout menuLayout = new LinearLayout(this);
        menuLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        menu = new ImageView(this);
        // The menu icon uses its ad variant when hasMenuBanner is true; clicking it switches back
        // to the plain icon.
        int res = (hasMenuBanner()) ? R.drawable.b_menu_ad : R.drawable.menu;
        menu.setBackgroundDrawable(getResources().getDrawable(res));

        // Dismisses any READY or tutorial popup, schedules an ad 100 ms later, destroys the board,
        // plays a click and calls openOptionsMenu.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null) {
                    try {

                        popup.dismiss();
                        popup = null;
                    } catch (Exception ignored) {
                    } finally {
                        openDialog = false;
                        // The banner is hidden only if no interstitial is full screen and the ad
                        // handler uses smart ads.
                        if (!isFullScreen && (adHandler != null && adHandler.isUseSmartAd())) {
                            if (adHandler.getAdService() != null) {
                                adHandler.getAdService().hideBanner();
                            }
                        }
                    }


                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAd();
                    }
                }, 100);

                drawingView.destroy();
                SoundManager.getInstance().playSound(SoundManager.SOUND_CLICK);
                menu.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu));
                openOptionsMenu();
            }
        });
        // The menu icon is two thirds of the header button size given by SizeUtil.
        TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(
                (int) (SizeUtil.getInstance().getHeaderButWidthOnLevel() / 1.5),
                (int) (SizeUtil.getInstance().getHeaderButHeightOnLevel() / 1.5));
        tlp.gravity = Gravity.CENTER;

        menuLayout.addView(menu, tlp);

        // levelString was created above, so the label can now be filled.
        updateLevel();

        // The menu cell is a square a sixth of the width. On a 1080-pixel screen that is 180, with
        // side padding 16 and top and bottom padding 33.
        menuLayout.setPadding(displayMetrics.widthPixels / 64, displayMetrics.widthPixels / 32, displayMetrics.widthPixels / 64, displayMetrics.widthPixels / 32);
        menuTable.addView(menuLayout, displayMetrics.widthPixels / 6, displayMetrics.widthPixels / 6);
        menuTable.setGravity(Gravity.BOTTOM);

        LinearLayout levelLAyout = new LinearLayout(this);
        levelLAyout.setGravity(Gravity.CENTER);
        levelLAyout.setOrientation(LinearLayout.HORIZONTAL);
        hash.setShadowLayer(10, 0f, 0f, Color.parseColor("#2a1e1a"));
        levelString.setShadowLayer(10, 0f, 0f, Color.parseColor("#2a1e1a"));
        hash.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // The '#' and the number each get a tenth of the width and 2/18 of it in height: 108 by
        // 120 pixels on a 1080-pixel screen.
        levelLAyout.addView(hash, new LinearLayout.LayoutParams(displayMetrics.widthPixels / 10, displayMetrics.widthPixels * 2 / 18));
        levelLAyout.addView(levelString, new LinearLayout.LayoutParams(displayMetrics.widthPixels / 10, displayMetrics.widthPixels * 2 / 18));

        // A new container is made first, because drawTrackerField fills whatever progressLayout
        // refers to and also recreates info, progText and progFront.
        progressLayout = new RelativeLayout(this);
        this.drawTrackerField(getSelectedMode());
        final LinearLayout empty = new LinearLayout(this);
        empty.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // The test column is built every time but becomes visible only in TEST_MODE; the second
        // icon in it stays invisible.
        TableLayout testTable = new TableLayout(this);
        testTable.setStretchAllColumns(true);

        LinearLayout testMenuLayout = new LinearLayout(this);
        testMenuLayout.setOrientation(LinearLayout.VERTICAL);
        final ImageView likeView = new ImageView(this);
        likeView.setBackgroundResource(R.drawable.menu_rate);
        LinearLayout.LayoutParams tmlp = new LinearLayout.LayoutParams(
                SizeUtil.getInstance().getHeaderButWidthOnLevel() / 3,
                SizeUtil.getInstance().getHeaderButHeightOnLevel() / 3);
        tmlp.setMargins(displayMetrics.widthPixels / 64, displayMetrics.widthPixels / 48,
                displayMetrics.widthPixels / 64, displayMetrics.widthPixels / 64);

        testMenuLayout.addView(likeView, tmlp);

        final ImageView dislikeView = new ImageView(this);
        dislikeView.setBackgroundResource(R.drawable.arrow);
        LinearLayout.LayoutParams tclp = new LinearLayout.LayoutParams(
                SizeUtil.getInstance().getHeaderButWidthOnLevel() / 3,
                SizeUtil.getInstance().getHeaderButHeightOnLevel() / 3);
        tclp.setMargins(displayMetrics.widthPixels / 64, displayMetrics.widthPixels / 48,
                displayMetrics.widthPixels / 64, displayMetrics.widthPixels / 64);
        testMenuLayout.addView(dislikeView, tclp);

        dislikeView.setVisibility(View.INVISIBLE);

        testTable.addView(testMenuLayout, displayMetrics.widthPixels / 4 / 2, displayMetrics.widthPixels / 6);
        testTable.setGravity(Gravity.BOTTOM);
        testTable.setVisibility(View.GONE);
        if (TEST_MODE) {
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the level's path count and its text joined by '|'. The test column is
                    // hidden once a reply carries an object.
                    SendLikeLevelThread thread = new SendLikeLevelThread(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg != null && msg.obj != null) {
                                testTable.setVisibility(View.GONE);
                            }
                        }
                    }, GAME_NAME, saves.getDeviceId(), level.getPathCount() + "|" + levelMapString);
                    thread.start();
                }
            });
            dislikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // In test mode, a tap on '#' drops any popup and its countdown, then declares the
            // level won.
            hash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popup != null) {
                        try {

                            popup.dismiss();
                            popup = null;
                        } catch (Exception ignored) {
                        } finally {
                            openDialog = false;
                        }
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                    showEndLevelDialog(true);
                }
            });


            // Adds 9 to the mode's game counter before declaring a win, which adds 1 more, so each
            // tap raises the counter by 10.
            levelString.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popup != null) {
                        try {

                            popup.dismiss();
                            popup = null;
                        } catch (Exception ignored) {
                        } finally {
                            openDialog = false;
                        }
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                    saves.setIntParam("savedTotalGames_" + getSelectedMode(), saves.getIntParam("savedTotalGames_" + getSelectedMode(), 0) + 9);
                    showEndLevelDialog(true);
                }
            });

            testTable.setVisibility(View.VISIBLE);
        }

        TableLayout rightLayoutTable = new TableLayout(this);
        rightLayoutTable.setStretchAllColumns(true);
        // The column widths add up to the full width either way: 1/6 + 1/12 + 1/4 + 1/2 = 1 with
        // the test column, and 1/6 + 1/3 + 1/2 = 1 without it.
        if (TEST_MODE) {
            header.addView(menuTable, displayMetrics.widthPixels / 6, displayMetrics.widthPixels / 6);
            header.addView(testTable, displayMetrics.widthPixels / 12, displayMetrics.widthPixels / 6);
            header.addView(levelLAyout, displayMetrics.widthPixels / 4, displayMetrics.widthPixels / 6);
            header.addView(progressLayout, displayMetrics.widthPixels / 2, displayMetrics.widthPixels / 6);
        } else {
            header.addView(menuTable, displayMetrics.widthPixels / 6, displayMetrics.widthPixels / 6);
            header.addView(levelLAyout, displayMetrics.widthPixels / 3, displayMetrics.widthPixels / 6);
            header.addView(progressLayout, displayMetrics.widthPixels / 2, displayMetrics.widthPixels / 6);
        }
        scoreLayout.addView(header);
        // Each header rebuild asks the server again. The reply refreshes this bar only if its mode
        // is still the selected one.
        updateTracker(this.getSelectedMode());
    }

    /**
     * Text and fill of the latest progress bar. drawTrackerField replaces them, and
     * parseTrackerResponse refreshes the bar only when both exist.
     */
    AutoResizeTextViewNew progText = null;
    ImageView progFront = null;
    /**
     * True while a dialog or popup covers the board. initGameField then builds the board paused,
     * and onResume does not resume it.
     */
    boolean openDialog = false;
    /**
     * True while an interstitial is showing. interOpened sets it; interClosed, interFailed and
     * onResume clear it. While it is true, dismissing overlays neither hides the banner nor
     * resumes the board.
     */
    boolean isFullScreen = false;

    /**
     * Builds a progress bar from stored values: a background a third of the width, an info button
     * at 2/5 of the width, a fill scaled by the stored progress out of 10000, the percent text and
     * a crowns image. Until the level number is above 1, the progress counts as 0.
     */
    private void drawTrackerField(MovementMode mode) {
        progressLayout.removeAllViews();

        ImageView progBack = new ImageView(this);
        progBack.setImageDrawable(getResources().getDrawable(R.drawable.progress_back));
        RelativeLayout.LayoutParams progressBackLayout = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 3, displayMetrics.widthPixels / 21);
        progBack.setScaleType(ImageView.ScaleType.FIT_XY);
        progressBackLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBackLayout.leftMargin = displayMetrics.widthPixels / 48;

        progressLayout.addView(progBack, progressBackLayout);

        info = new ImageButton(this);
        info.setBackgroundResource(R.drawable.button_info);
        RelativeLayout.LayoutParams imgp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 15, displayMetrics.widthPixels / 15);
        imgp.addRule(RelativeLayout.CENTER_VERTICAL);
        imgp.leftMargin = (int) (displayMetrics.widthPixels / 2.5);
        progressLayout.addView(info, imgp);

        // Here 1 is taken off the stored value. With a stored 7500 at level 4, progressValue is
        // 7499, the text reads 74.99%, and on a 1080-pixel screen the fill is (int) (360 * 0.7499)
        // = 269 pixels wide.
        int progressValue = GameData.getInstance().getLevelNumber(mode.name()) - 1 > 0 ? saves.getIntParam("lastStoredProgress_" + mode.name(), 0) - 1 : 0;
        progText = new AutoResizeTextViewNew(this);
        progText.setGravity(Gravity.CENTER);
        progText.setTypeface(GAME_FONT);
        progText.setTextColor(Color.WHITE);


        double result = (double) progressValue / 100;
        // Values from 99.9 up print as 100%. The literal equals 99.9f widened to double.
        progText.setText("" + ((result < 99.9000015258789) ? result : 100) + "%");
        RelativeLayout.LayoutParams trp = new RelativeLayout.LayoutParams((displayMetrics.widthPixels / 6), displayMetrics.widthPixels / 28);
        trp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Centres the text over the bar: on a 1080-pixel screen, (360 - 108) / 2 = 126 pixels from
        // the left.
        trp.leftMargin = ((displayMetrics.widthPixels / 3 - displayMetrics.widthPixels / 10) / 2);
        progText.setTextSize(50f);

        progFront = new ImageView(this);
        progFront.setImageDrawable(getResources().getDrawable(R.drawable.progress_front));
        progFront.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams progressFrontLayout = new RelativeLayout.LayoutParams((int) ((displayMetrics.widthPixels / 3) * (progressValue / 10000.0)), displayMetrics.widthPixels / 21);
        progressFrontLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        progressFrontLayout.leftMargin = displayMetrics.widthPixels / 48;

        progressLayout.addView(progFront, progressFrontLayout);

        progressLayout.addView(progText, trp);

        ImageView progCrowns = new ImageView(this);
        progCrowns.setImageDrawable(getResources().getDrawable(R.drawable.progress_crowns));
        RelativeLayout.LayoutParams crownsLayout = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 9, displayMetrics.widthPixels / 20);
        // Centres the crowns: (360 - 72) / 2 = 144 pixels from the left on a 1080-pixel screen.
        crownsLayout.leftMargin = ((displayMetrics.widthPixels / 3 - displayMetrics.widthPixels / 15) / 2);
        crownsLayout.topMargin = displayMetrics.widthPixels / 50;

        progressLayout.addView(progCrowns, crownsLayout);


    }

    /**
     * Refreshes the bar already on screen after a tracker reply. It sets the text and fill from
     * the stored value and rebinds the info button to a message built from the same numbers. Until
     * the level number is above 1, the value counts as 0.
     */
    private void updateTrackerField() {
        int progressValue = GameData.getInstance().getLevelNumber(getSelectedMode().name()) - 1 <= 0 ? 0 : saves.getIntParam("lastStoredProgress_" + getSelectedMode().name(), 0);
        final double result = (double) progressValue / 100;
        String value = "" + result;
        progText.setText(value + "%");
        RelativeLayout.LayoutParams progressFrontLayout = new RelativeLayout.LayoutParams((int) ((displayMetrics.widthPixels / 3) * (progressValue / 10000.0)), displayMetrics.widthPixels / 21);
        progressFrontLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        progressFrontLayout.leftMargin = displayMetrics.widthPixels / 48;
        progFront.setLayoutParams(progressFrontLayout);

        String message;
        // Below 50% the message gives the share of players outperformed. From 99.9% it says the
        // player is on top. Otherwise it gives the top share as 100 minus the percentile: for a
        // stored 7500, result is 75.0 and the text shows 25.00%.
        if (result < 50) {
            message = String.format(getString(R.string.players_outperformed), new DecimalFormat("#0.00").format(result) + "%") + "\n\n";
        } else if (result >= 99.9000015258789) {
            message = getString(R.string.topPlayer) + "\n\n";
        } else {
            message = String.format(getString(R.string.top_players), new DecimalFormat("#0.00").format(100 - result) + "%") + "\n\n";
        }

        // At the top, the message adds the total player count from players_all. Otherwise it adds
        // the count of players ahead.
        final String description = result >= 99.9000015258789 ?
                message + String.format(getString(R.string.players_behind), saves.getIntParam("players_all_" + getSelectedMode().name(), 0)) :
                message + String.format(getString(R.string.players_ahead), saves.getIntParam("players_ahead_" + getSelectedMode().name(), 0));

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playSound(SoundManager.SOUND_CLICK);
                EventTracker.getInstance().trackEvent(getSelectedMode() + "_Progress", "Click", String.valueOf(GameData.getInstance().getLevelNumber(getSelectedMode().name())), 0);
                showInfoDialog(description, Gravity.CENTER);
            }
        });
    }

    /**
     * Builds one mode panel for the menu: a background, the level number, a preview image, that
     * mode's progress bar and a play button. "CLASSIC" maps to SWIPE and any other name to ARROWS.
     * Each call replaces progressLayout and info, so once the menu is built they belong to the
     * last panel made.
     */
    public RelativeLayout createModeMenuView(final String modeName, String levelNum, int backId, int backBackId, Drawable levelBackId) {

        RelativeLayout plash = new RelativeLayout(this);
        plash.setBackgroundResource(backId);

        ImageView back = new ImageView(this);
        back.setBackgroundResource(backBackId);
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 2, displayMetrics.widthPixels * 25 / 108);
        pp.topMargin = displayMetrics.widthPixels * 5 / 54;
        pp.leftMargin = displayMetrics.widthPixels * 13 / 36;
        plash.addView(back, pp);

        TextView title = new AutoResizeTextView(this);
        // Level 0, the tutorial, is shown as LEVEL 1.
        title.setText("LEVEL " + ("0".equals(levelNum) ? "1" : levelNum));
        title.setTextColor(Color.WHITE);
        title.setTypeface(getDialogFont());
        title.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 2, displayMetrics.widthPixels * 5 / 54);
        tp.topMargin = displayMetrics.widthPixels * 25 / 108;
        tp.leftMargin = displayMetrics.widthPixels * 10 / 27;
        plash.addView(title, tp);

        ImageView level = new ImageView(this);
        level.setImageDrawable(levelBackId);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 5 / 16, displayMetrics.widthPixels * 35 / 48);
        lp.topMargin = displayMetrics.widthPixels / 24;
        lp.leftMargin = displayMetrics.widthPixels / 24;
        level.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        plash.addView(level, lp);

        progressLayout = new RelativeLayout(this);
        final MovementMode mode = modeName.equals("CLASSIC") ? MovementMode.SWIPE : MovementMode.ARROWS;
        this.drawTrackerField(mode);

        // Uses the same percentile rule as drawTrackerField, so the info text matches the bar
        // drawn just above.
        int progressValue = GameData.getInstance().getLevelNumber(mode.name()) - 1 <= 0 ? 0 : saves.getIntParam("lastStoredProgress_" + mode.name(), 0) - 1;
        final double result = (double) progressValue / 100;

        String message;
        if (result < 50) {
            message = String.format(getString(R.string.players_outperformed), new DecimalFormat("#0.00").format(result) + "%") + "\n\n";
        } else if (result >= 99.9000015258789) {
            message = getString(R.string.topPlayer) + "\n\n";
        } else {
            message = String.format(getString(R.string.top_players), new DecimalFormat("#0.00").format(100 - result) + "%") + "\n\n";
        }

        final String description = result >= 99.9000015258789 ?
                message + String.format(getString(R.string.players_behind), saves.getIntParam("players_all_" + mode.name(), 0)) :
                message + String.format(getString(R.string.players_ahead), saves.getIntParam("players_ahead_" + mode.name(), 0));
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playSound(SoundManager.SOUND_CLICK);
                // Unlike the in-game info button, the event name here carries no mode prefix; only
                // the level number tells the modes apart.
                EventTracker.getInstance().trackEvent("Progress", "Click", String.valueOf(GameData.getInstance().getLevelNumber(modeName.equals("CLASSIC") ? MovementMode.SWIPE.name() : MovementMode.ARROWS.name())), 0);
                showInfoDialog(description, Gravity.CENTER);
            }
        });

        RelativeLayout.LayoutParams prog = new RelativeLayout.LayoutParams((displayMetrics.widthPixels / 2), (displayMetrics.widthPixels / 6));
        prog.topMargin = displayMetrics.widthPixels * 7 / 72;
        prog.leftMargin = displayMetrics.widthPixels * 10 / 27;
        plash.addView(progressLayout, prog);

        ImageButton play = new ImageButton(this);
        play.setBackgroundResource(R.drawable.button_play);
        RelativeLayout.LayoutParams ppl = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 4 + displayMetrics.widthPixels / 20, displayMetrics.widthPixels / 12);
        ppl.topMargin = displayMetrics.widthPixels * 10 / 27;
        ppl.leftMargin = displayMetrics.widthPixels * 25 / 50;
        plash.addView(play, ppl);

        this.animateButton(play);

        // Saves and caches the chosen mode before start(false), which reads it to pick the level
        // number.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeName.equals("CLASSIC")) {
                    saves.setStringParam("selectedMode", MovementMode.SWIPE.name());
                    selectedMode = MovementMode.SWIPE;
                } else {
                    saves.setStringParam("selectedMode", MovementMode.ARROWS.name());
                    selectedMode = MovementMode.ARROWS;
                }

                start(false);
            }
        });

        TextView modeTitle = new AutoResizeTextView(this);
        modeTitle.setText(modeName);
        modeTitle.setGravity(Gravity.CENTER);
        modeTitle.setTextColor(Color.WHITE);
        modeTitle.setTypeface(getDialogFont());

        // The title width is a fixed 600 pixels rather than a share of the screen.
        RelativeLayout.LayoutParams mp = new RelativeLayout.LayoutParams(600, displayMetrics.widthPixels * 5 / 54);
        mp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        plash.addView(modeTitle, mp);

        return plash;

    }

    @Override
    public Context getContext() {
        return this;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public boolean isNotStep() {
        return isNotStep;
    }

    public boolean isOpenDialog() {
        return openDialog;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Shows the text in a translucent dialog 10/13 of the width and 8/21 of it tall, 830 by 411
     * pixels on a 1080-pixel screen. openDialog stays true until back or an outside tap cancels
     * it.
     */
    public void showInfoDialog(String text, int gravity) {
        // The board is paused and the banner shown while the dialog is up. Cancelling reverses
        // both, unless the dialog was opened from the menu, which has no board on screen.
        drawingView.pause(true);

        if (adHandler != null && adHandler.isUseSmartAd()) {
            if (adHandler.getAdService() != null) {
                adHandler.getAdService().showBanner();
            }
        }

        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Translucent);
        int widthPixels = displayMetrics.widthPixels;
        dialog.setCanceledOnTouchOutside(true);
        openDialog = true;
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                openDialog = false;
                if (!drawingView.isAttachedToWindow())
                    return;
                drawingView.resume(true);
                if (adHandler != null && adHandler.isUseSmartAd()) {
                    if (adHandler.getAdService() != null) {
                        adHandler.getAdService().hideBanner();
                    }
                }
            }
        });
        // The width is kept in dialogWidth because the text view below is given the same width.
        int dialogWidth = widthPixels * 10 / 13;
        dialog.getWindow().setLayout(dialogWidth, widthPixels * 8 / 21);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.showprogress);

        AutoResizeTextViewNew progressText = dialog.findViewById(R.id.progress_text);
        progressText.setSingleLine(false);
        progressText.setTextSize(200f);
        progressText.setTypeface(getDialogFont());
        LinearLayout.LayoutParams trp = new LinearLayout.LayoutParams(dialogWidth, widthPixels / 3);
        progressText.setPadding(widthPixels / 25, widthPixels / 30, widthPixels / 25, 0);
        progressText.setLayoutParams(trp);
        progressText.setGravity(gravity);
        progressText.setText(text);
        progressText.setShadowLayer(1f, -1f, 1f, Color.BLACK);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // show without focus first so the dialog takes over the activity's system UI visibility
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
    }

    /**
     * Offers a video to retry a failed level. OK cancels the dialog and calls showVideo. The close
     * button cancels it and runs the failure flow. Back cannot dismiss it, so one of the two
     * buttons must be used. The cancel listener is set twice; the second replaces the first, and
     * both only clear openDialog.
     */
    public void showRewardedDialog() {
        final Dialog dialog = new Dialog(this);
        openDialog = true;
        int widthPixels = displayMetrics.widthPixels;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rewarded_dialog);

        AutoResizeTextViewNew title = dialog.findViewById(R.id.submit_score_title);
        title.setTextSize(200f);
        title.setTypeface(getDialogFont());
        int sidePadding = widthPixels / 15;
        int topPadding = widthPixels / 50;
        int bottomPadding = widthPixels / 40;
        title.setPadding(sidePadding, topPadding, sidePadding, bottomPadding);

        int dialogWidth = widthPixels * 11 / 14;
        // On a 1080-pixel screen, dialogWidth is 848, so the window is (int) (848 * 1.15) = 975
        // wide and (int) (1080 * 8.8 / 9 * 1.15 / 2) = 607 tall.
        dialog.getWindow().setLayout((int) (dialogWidth * 1.15f), (int) (widthPixels * 8.8 / 9.0 * 1.15f / 2.0));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                openDialog = false;
            }
        });

        // Title and text rows are 155 pixels tall and 907 wide on a 1080-pixel screen.
        int rowHeight = (int) (widthPixels / 8 * 1.15f);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(widthPixels * 11 / 16, rowHeight);
        title.setLayoutParams(titleParams);
        titleParams.gravity = Gravity.CENTER;

        int rowWidth = (int) (dialogWidth * 1.07);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(rowWidth, rowHeight);
        headerParams.gravity = Gravity.CENTER;
        ((LinearLayout) dialog.findViewById(R.id.linearLayout1)).setLayoutParams(headerParams);

        AutoResizeTextViewNew text = dialog.findViewById(R.id.submit_score_text);
        text.setTextSize(200f);
        text.setTypeface(getDialogFont());
        text.setPadding(sidePadding, topPadding, sidePadding, bottomPadding);
        text.setShadowLayer(0f, 0f, 0f, 0);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(rowWidth, rowHeight);
        text.setLayoutParams(textParams);
        textParams.gravity = Gravity.CENTER;

        dialog.findViewById(R.id.linearLayout2).setPadding(0, widthPixels / 28, 0, 0);

        Button ok = dialog.findViewById(R.id.submit_score_ok);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                openDialog = false;
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playSound(SoundManager.SOUND_CLICK);
                dialog.cancel();
                showVideo();
            }
        });
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        okParams.bottomMargin = (int) (displayMetrics.widthPixels / 50 * 1.15f);
        okParams.topMargin = (int) (displayMetrics.widthPixels / 50 * 1.15f);
        okParams.gravity = Gravity.CENTER;
        okParams.width = (int) (displayMetrics.widthPixels / 3 * 1.2);
        okParams.height = (int) (displayMetrics.widthPixels / 10 * 1.15f);
        ok.setLayoutParams(okParams);

        Button cancel = dialog.findViewById(R.id.submit_score_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playSound(SoundManager.SOUND_CLICK);
                dialog.cancel();
                showEndLevelDialog(false);
            }
        });
        // The close button is a square of 5/90 of the width, 60 pixels on a 1080-pixel screen.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                displayMetrics.widthPixels * 5 / 90, displayMetrics.widthPixels * 5 / 90);
        cancelParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        cancelParams.leftMargin = (int) (displayMetrics.widthPixels / 20 * 1.15f);
        cancel.setLayoutParams(cancelParams);

        animateButton(ok);
        animateButton(cancel);
        dialog.setCancelable(false);
        DialogsHandler.showDialogWithoutNovigation(dialog);
    }

    /**
     * Replaces the game screen with the menu: a sound toggle and logo, one or two mode panels,
     * share and rate buttons, and the agreements link. The banner is shown for as long as the menu
     * is up. Any popup is dismissed without cancelling its countdown.
     */
    @Override
    public void showMenuDialogNew() {
        drawingView.pause(true);

        if (adHandler != null && adHandler.isUseSmartAd()) {
            if (adHandler.getAdService() != null) {
                adHandler.getAdService().showBanner();
            }
        }

        if (popup != null) {
            popup.dismiss();
            popup = null;
        }

        // The menu replaces the whole game screen. The board is only paused here; the next start
        // builds a new one. The tutorial hand goes too, so its pulse stops and the next tutorial
        // can show its own.
        removeHand();
        main.removeAllViews();
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.BLACK);


        main.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout header = new LinearLayout(this);

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, displayMetrics.widthPixels * 5 / 27);

        p.topMargin = displayMetrics.widthPixels * 5 / 72;
        p.bottomMargin = displayMetrics.widthPixels * 5 / 72;

        container.addView(header, p);

        final ImageButton sound = new ImageButton(this);

        // The icon follows the saved sound flag, and each click flips the flag and redraws the
        // icon.
        sound.setBackgroundResource(saves.getSound() ? R.drawable.button_sound_on : R.drawable.button_sound_off);

        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(
                displayMetrics.widthPixels * 7 / 54,
                displayMetrics.widthPixels * 7 / 54);
        sp.setMargins(displayMetrics.widthPixels / 27, displayMetrics.widthPixels / 27, displayMetrics.widthPixels / 27, displayMetrics.widthPixels / 54);
        sp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        header.addView(sound, sp);
        animateButton(sound);

        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playSound(SoundManager.SOUND_CLICK);
                saves.setSound(!saves.getSound());
                sound.setBackgroundResource(saves.getSound() ? R.drawable.button_sound_on : R.drawable.button_sound_off);

            }
        });

        ImageView logo = new ImageView(this);
        logo.setBackgroundResource(R.drawable.pathman_label);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                displayMetrics.widthPixels * 37 / 60,
                displayMetrics.widthPixels * 5 / 54);
        lp.setMargins(displayMetrics.widthPixels / 27, displayMetrics.widthPixels * 5 / 108,
                displayMetrics.widthPixels / 27, displayMetrics.widthPixels * 5 / 108);

        lp.gravity = Gravity.BOTTOM;
        header.addView(logo, lp);

        // Both panels are shown when arrow mode is on. Otherwise CLASSIC is shown alone, pushed
        // down by w/2 - w/6: 540 - 180 = 360 pixels on a 1080-pixel screen.
        if (isArrowModeEnabled) {
            LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
                    displayMetrics.widthPixels - displayMetrics.widthPixels / 10,
                    displayMetrics.widthPixels / 2);
            cp.gravity = Gravity.CENTER_HORIZONTAL;
            cp.bottomMargin = displayMetrics.widthPixels * 5 / 72;

            // Each panel gets that mode's level number as text, so the panel shows the level the
            // mode will resume.
            RelativeLayout classicPlash = createModeMenuView("CLASSIC", "" + GameData.getInstance().getLevelNumber(MovementMode.SWIPE.name()), R.drawable.plashka_magenta, R.drawable.plashka_magenta_small, getDrawableResource(R.drawable.level1));
            container.addView(classicPlash, cp);
            RelativeLayout modernPlash = createModeMenuView("MODERN", "" + GameData.getInstance().getLevelNumber(MovementMode.ARROWS.name()), R.drawable.plashka_blue, R.drawable.plashka_blue_small, getDrawableResource(R.drawable.l2));
            container.addView(modernPlash, cp);
        } else {
            LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
                    displayMetrics.widthPixels - displayMetrics.widthPixels / 10,
                    displayMetrics.widthPixels / 2);
            cp.topMargin = displayMetrics.widthPixels / 2 - displayMetrics.widthPixels / 6;
            cp.gravity = Gravity.CENTER_HORIZONTAL;
            cp.bottomMargin = displayMetrics.widthPixels * 5 / 72;

            RelativeLayout classicPlash = createModeMenuView("CLASSIC", "" + GameData.getInstance().getLevelNumber(MovementMode.SWIPE.name()), R.drawable.plashka_magenta, R.drawable.plashka_magenta_small, getDrawableResource(R.drawable.level1));
            container.addView(classicPlash, cp);
        }

        LinearLayout shareLayer = new LinearLayout(this);
        shareLayer.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(shareLayer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, displayMetrics.widthPixels * 5 / 36));

        LinearLayout shareLeft = new LinearLayout(this);
        shareLeft.setOrientation(LinearLayout.VERTICAL);

        final Button shareButton = new Button(this);
        shareButton.setBackgroundResource(R.drawable.button_shareus);
        animateButton(shareButton);
        // Shares the app name, the saved score and the package name through the system chooser.
        // The saved score is the count that start(Level) raises by one for each level started.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playSound(SoundManager.SOUND_CLICK);
                EventTracker.getInstance().trackMenuEvent("Share");
                EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.FEATURE, EventTracker.TrackerAction.REFER, EventTracker.TrackerLabel.ACCEPT, 1);
                Intent t = new Intent();
                t.setAction(Intent.ACTION_SEND);
                t.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.send_text), getText(R.string.app_name), saves.getSavedScore(), getPackageName()));
                t.putExtra(Intent.EXTRA_SUBJECT, String.format(getText(R.string.send_subj) + "", getText(R.string.app_name)));
                t.setType("text/plain");
                startActivity(Intent.createChooser(t, getText(R.string.send_to)));
            }
        });


        LinearLayout.LayoutParams tmlp = new LinearLayout.LayoutParams(
                displayMetrics.widthPixels * 5 / 18,
                displayMetrics.widthPixels * 5 / 54);
        tmlp.gravity = Gravity.CENTER_HORIZONTAL;
        tmlp.rightMargin = displayMetrics.widthPixels * 5 / 108;
        shareLeft.addView(shareButton, tmlp);


        LinearLayout shareRight = new LinearLayout(this);
        shareRight.setOrientation(LinearLayout.VERTICAL);

        final Button rateButton = new Button(this);
        rateButton.setBackgroundResource(R.drawable.button_rate_us);
        animateButton(rateButton);
        // Opens this package's store page in whatever app handles the view intent.
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playSound(SoundManager.SOUND_CLICK);
                EventTracker.getInstance().trackMenuEvent("Rate");
                EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.FEATURE, EventTracker.TrackerAction.RATE, EventTracker.TrackerLabel.ACCEPT, 1);
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
        tmlp = new LinearLayout.LayoutParams(
                displayMetrics.widthPixels * 5 / 18,
                displayMetrics.widthPixels * 5 / 54);
        tmlp.gravity = Gravity.CENTER_HORIZONTAL;
        tmlp.leftMargin = displayMetrics.widthPixels * 5 / 108;
        shareRight.addView(rateButton, tmlp);


        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, displayMetrics.widthPixels * 5 / 27);
        llp.weight = 1;
        // shareRight, which holds Rate, is added first, so Rate sits on the left and Share on the
        // right. The equal weights split the row in half.
        shareLayer.addView(shareRight, llp);
        shareLayer.addView(shareLeft, llp);


        LinearLayout frameLayout = new LinearLayout(this);
        frameLayout.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(frameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, displayMetrics.widthPixels * 5 / 36));

        LinearLayout frameRight = new LinearLayout(this);
        frameRight.setOrientation(LinearLayout.VERTICAL);

        AutoResizeTextViewNew agreements = new AutoResizeTextViewNew(this);
        // The agreements label is underlined across its whole length so it reads as a link.
        SpannableString content = new SpannableString(getString(R.string.settings_agreements));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        agreements.setBackgroundResource(R.drawable.transparent);
        agreements.setText(content);
        agreements.setTextSize(50f);
        agreements.setTextColor(Color.WHITE);
        agreements.setTypeface(DIALOG_FONT);
        agreements.setSingleLine(true);
        agreements.setGravity(Gravity.CENTER);
        agreements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playSound(SoundManager.SOUND_CLICK);

                EventTracker.getInstance().trackMenuEvent("Agreements");

                // Opens the AppLovin consent flow for an existing user; any error it returns is
                // ignored.
                AppLovinSdk.getInstance(DataProvider.getInstance().getGameActivity())
                        .getCmpService()
                        .showCmpForExistingUser(DataProvider.getInstance().getGameActivity(), (error) -> {});
            }
        });

        // The link is hidden unless the user is in the GDPR region and the terms-and-privacy flow
        // is enabled.
        AppLovinSdk sdk = AppLovinSdk.getInstance(DataProvider.getInstance().getCommonHandler().getContext());
        if (sdk.getConfiguration().getConsentFlowUserGeography() != AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR
                || (!sdk.getSettings().getTermsAndPrivacyPolicyFlowSettings().isEnabled())) {
            agreements.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams amlp = new LinearLayout.LayoutParams(
                displayMetrics.widthPixels * 5 / 18,
                displayMetrics.widthPixels * 5 / 54);
        amlp.gravity = Gravity.CENTER_HORIZONTAL;
        frameRight.addView(agreements, amlp);
        frameLayout.addView(frameRight, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, displayMetrics.widthPixels * 5 / 27));

    }

    /**
     * Covers the screen with READY? and counts down 2 and 1 before the board resumes. It returns
     * at once during the tutorial. A new popup and countdown are made only when none is showing,
     * but the board is paused and both flags are set either way.
     */
    public void showStartPopup() {
        if (GameData.getInstance().isShowTutorial())
            return;
        openDialog = true;
        isStartPopup = true;
        drawingView.pause();
        if (popup == null) {
            // Both the text and the popup refuse touches, so input falls through to the screen
            // underneath.
            final AutoResizeTextViewNew text = new AutoResizeTextViewNew(this.getContext()) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    return false;
                }
            };
            text.setText("READY?");
            text.setTextSize(100f);

            text.setTextColor(Color.WHITE);
            text.setTypeface(DIALOG_FONT);
            text.setSingleLine(true);
            text.setGravity(Gravity.CENTER);
            try {
                // A finishing activity gets no popup, and any failure to show one is ignored. The
                // countdown still starts, and the try around the dismissal in onFinish absorbs a
                // missing popup.
                if (!isFinishing()) {
                    popup = new PopupWindow(text, displayMetrics.widthPixels, displayMetrics.heightPixels, false);
                    popup.setTouchInterceptor(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    popup.setTouchable(false);
                    popup.setAnimationStyle(R.style.Popup);
                    popup.showAtLocation((View) this.findViewById(R.id.main), Gravity.CENTER, 0, 0);
                }
            } catch (Exception ignored) {
            }
            // A 2.5-second countdown ticking every 500 ms; READY? stays until 1.5 s remain.
            timer = new CountDownTimer(2500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (millisUntilFinished <= 1500) {
                        // millisUntilFinished / 1000 is integer division. With 1500 ms or less
                        // left it gives 1 or 0, so n is 3 or 2, and only the first tick of each
                        // plays the sound and changes the text. onFinish shows the final "1".
                        int n = Math.round(millisUntilFinished / 1000) + 2;
                        if ((n == 3 || n == 2) && !text.getText().toString().equals("" + n)) {
                            SoundManager.getInstance().playSound(SoundManager.SOUND_GO);
                            text.setText("" + n);
                        }
                    }
                }

                @Override
                public void onFinish() {

                    SoundManager.getInstance().playSound(SoundManager.SOUND_GO);

                    text.setText("1");

                    SoundManager.getInstance().playSound(SoundManager.SOUND_GO3);

                    // The popup stays on '1' for one more second. Then the flags clear, the menu
                    // is clickable again, and, unless an interstitial is full screen, the banner
                    // hides and the board resumes. In the full-screen case, onResume's full-screen
                    // branch resumes the board later.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                popup.dismiss();
                                popup = null;
                            } catch (Exception ignored) {
                            } finally {
                                isStartPopup = false;
                                openDialog = false;
                                menu.setClickable(true);
                                timer = null;
                                if (!isFullScreen) {
                                    if (adHandler != null && adHandler.isUseSmartAd()) {
                                        if (adHandler.getAdService() != null) {
                                            adHandler.getAdService().hideBanner();
                                        }
                                    }
                                    drawingView.resume(true);
                                }

                            }

                        }
                    }, 1000);
                }


            }.start();

        }
    }

    /**
     * Shows a full-screen dialog that cannot be dismissed. title, text and button are string
     * resource IDs, and the only button opens the store page. start(boolean) shows it once the
     * level number passes the last parsed level.
     */
    private void showEndDialog(int title, int text, final int button) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int widthPixels = displayMetrics.widthPixels;
        openDialog = true;

        dialog.setContentView(R.layout.update_dialog);
        // On a 1080-pixel screen the window is 975 by 731 pixels.
        dialog.getWindow().setLayout((int) (11 * widthPixels / 14 * 1.15f), (int) (8.8 * widthPixels / 13));
        if (drawingView != null)
            drawingView.pause();

        AutoResizeTextViewNew shop_title = dialog.findViewById(R.id.shop_title);
        shop_title.setText(title);
        shop_title.setTextSize(200f);
        shop_title.setTypeface(getDialogFont());
        shop_title.setPadding(widthPixels / 15, widthPixels / 50, widthPixels / 15, widthPixels / 40);
        LinearLayout.LayoutParams trp = new LinearLayout.LayoutParams((int) (widthPixels * 11 / 14 * 1.07), (int) (widthPixels / 8 * 1.15f));
        shop_title.setLayoutParams(trp);
        trp.gravity = Gravity.CENTER;

        shop_title.setBackgroundResource(R.drawable.bg_header_menu1x);

        AutoResizeTextViewNew shop_text = dialog.findViewById(R.id.shop_text);
        shop_text.setText(text);
        shop_text.setTextSize(200f);
        shop_text.setPadding(widthPixels / 15, 0, widthPixels / 15, 0);
        LinearLayout.LayoutParams srp = new LinearLayout.LayoutParams((int) (widthPixels * 11 / 14 * 1.07), displayMetrics.widthPixels / 3);
        shop_text.setLayoutParams(srp);
        srp.gravity = Gravity.CENTER;
        shop_text.setGravity(Gravity.CENTER);

        Button cancel = dialog.findViewById(R.id.submit_score_cancel);
        cancel.setTypeface(getDialogFont());
        cancel.setText(button);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playSound(SoundManager.SOUND_CLICK);
                EventTracker.getInstance().trackEvent("Finish", "", "ClickUpdate", 1);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
            }
        });
        LinearLayout.LayoutParams blp = DialogSettings.setNewDialogParams(displayMetrics);
        blp.gravity = Gravity.CENTER;
        cancel.setLayoutParams(blp);
        cancel.setTextSize(getButtonTextSize(cancel));
        this.animateButton(cancel);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        DialogsHandler.showDialogWithoutNovigation(dialog);
    }

    /**
     * Ends a game. It shows a won or failed text, records counters and events, pauses the board,
     * and after a delay either starts the next level, with an ad from level 1 on and a rate or
     * share prompt, or reloads the current one. It does nothing while a rewarded replay is
     * pending.
     */
    private void showEndLevelDialog(boolean canContinue) {
        if (!rewarded) {
            String text;
            // Level 0 is the tutorial: its hint popup is removed on the UI thread and the tutorial
            // step advances. For other levels, the UI name must parse as an integer or this throws
            // NumberFormatException.
            if (GameData.getInstance().getLevelNumber(getSelectedMode().name()) > 0) {
                text = "\n" + String.format(getResources().getString(R.string.level_done), String.valueOf(Integer.valueOf(level.getUIName(getSelectedMode().name()))));
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeTutorialPopup();
                    }
                });
                GameData.getInstance().increaseTutorialStep();
                text = "\n" + getResources().getString(R.string.wellDoneTutorial);
            }

            if (canContinue) {
                SoundManager.getInstance().playSound(SoundManager.SOUND_WIN);

                // The per-mode counter of finished games is keyed by the mode itself, matching the
                // keys written in start(boolean) and in the test-mode shortcut. Whether this was the
                // tutorial is asked first, since a level number above 0 marks the tutorial done.
                // Every won game counts for the rate and share prompts that follow it.
                boolean tutorialWon = GameData.getInstance().isShowTutorial();
                saves.setIntParam("savedTotalGames_" + getSelectedMode(), saves.getIntParam("savedTotalGames_" + getSelectedMode(), 0) + 1);
                saves.increaseGamesNum();
                if (tutorialWon){
                    EventTracker.getInstance().trackEvent(getSelectedMode() + "_Tutorial", "Done", String.valueOf(GameData.getInstance().getLevelNumber(getSelectedMode().name())), 0);
                    saves.setGlobalSavedTOTALScore(-1);
                    saves.setBooleanParam(getSelectedMode() + "_TUTORIAL_DONE", true);
                }else {
                    PerfTracker.getInstance().registerLevelDone();
                    EventTracker.getInstance().trackEvent(getSelectedMode() + "_Level", "Complete", "" + GameData.getInstance().getLevelNumber(getSelectedMode().name()), 1);
                }

                // After each win, the mode's wall color is kept as the previous one and the
                // current one reset to white.
                saves.setIntParam("prevWallColor_" + getSelectedMode(), saves.getIntParam("wallColor_" + getSelectedMode().name(), Color.WHITE));
                saves.setIntParam("wallColor_" + getSelectedMode().name(), Color.WHITE);


            } else {
                EventTracker.getInstance().trackEvent(getSelectedMode() + "_Level", "Fail", "" + GameData.getInstance().getLevelNumber(getSelectedMode().name()), 1);

                SoundManager.getInstance().playSound(SoundManager.SOUND_GAME_OVER);

            }

            // A win waits 2620 ms and a failure 1500 ms. The text stays for delay / 1.5, which is
            // 1746 ms or 1000 ms, leaving a short gap before the next start.
            int delay = 2620;


            // On failure, this text replaces whatever was built above, tutorial text included.
            if (!canContinue) {
                text = "\n" + getResources().getString(R.string.level_failure) + "\n";
                delay = 1500;
            }

            final int halfDelay = (int) (delay / 1.5);

            drawingView.pause();
            final String finalText = text;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showScreenText(finalText, halfDelay);
                }
            });
            final boolean finalCanContinue = canContinue;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If no level exists by the time the delay ends, nothing starts.
                    if (level == null)
                        return;
                    if (finalCanContinue) {

                        // No ad is shown while the level number is still 0, the tutorial.
                        if (GameData.getInstance().getLevelNumber(getSelectedMode().name()) >= 1)
                            showAd();
                        start(false);
                        RateShareNoAdsHandler.handleRateShare(saves, true, isInstant());
                    } else {

                        // start(true) loads the level for the mode's current number again, so a
                        // failed level is replayed.
                        start(true);
                    }
                }
            }, delay);
        }
    }

    /**
     * Shows a hint in a popup half the width and a third of the height, anchored at the bottom,
     * shifted 5/27 of the width to the right and raised 13/108 of it: 200 and 130 pixels on a
     * 1080-pixel screen. It ignores touches so play continues, and it does nothing while another
     * popup is up.
     */
    public void showTutorialPopup(String text) {
        if (popup == null) {
            AutoResizeTextViewNew textView = new AutoResizeTextViewNew(this) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    return false;
                }
            };
            textView.setText(text);
            textView.setTextSize(50f);
            textView.setTextColor(Color.WHITE);
            textView.setTypeface(DIALOG_FONT);
            textView.setSingleLine(false);
            textView.setGravity(Gravity.CENTER);
            try {
                if (!isFinishing()) {
                    popup = new PopupWindow(textView, displayMetrics.widthPixels / 2, displayMetrics.heightPixels / 3, false);
                    popup.setTouchInterceptor(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    popup.setTouchable(false);
                    popup.setAnimationStyle(R.style.Popup);
                    popup.showAtLocation((View) this.findViewById(R.id.main), Gravity.BOTTOM, displayMetrics.widthPixels * 5 / 27,
                            displayMetrics.widthPixels * 13 / 108);
                }
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Puts the given level on screen. During the tutorial the step is reset first. If the activity
     * is finishing, nothing else happens. Otherwise the saved score goes up by one, the level and
     * its text are stored, a fresh Game is made, the field is rebuilt, and ads reload 100 ms
     * later.
     */
    public void start(Level l) {

        if (GameData.getInstance().isShowTutorial())
            GameData.getInstance().setZeroStep();
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        if (isFinishing())
            return;
        saves.setSavedScore(saves.getSavedScore() + 1);
        main = findViewById(R.id.main);
        main.setGravity(Gravity.FILL_VERTICAL);
        View view = findViewById(R.id.global);
        // The whole screen behind the board is painted black for each level.
        view.setBackgroundColor(Color.BLACK);

        level = l;
        levelMapString = level.toString();
        game = new Game(this, 0.0);

        this.initGameField(level);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adHandler.reloadAd();
            }
        }, 100);

    }

    /**
     * Tutorial header: a how-to-play title and a fast-forward button that skips the tutorial by
     * treating it as won.
     */
    public void headerForTutorial() {
        scoreLayout.removeAllViews();

        AutoResizeTextViewNew text = new AutoResizeTextViewNew(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(70f);
        text.setText(R.string.howToPlay);
        text.setTextColor(Color.WHITE);
        text.setTypeface(DIALOG_FONT);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                (int)(displayMetrics.widthPixels / 1.3),
                displayMetrics.widthPixels / 8);
        scoreLayout.addView(text, tlp);

        Button fastforward = new Button(this);
        fastforward.setBackgroundResource(R.drawable.button_fast_forward);
        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 10, displayMetrics.widthPixels / 10);
        plp.setMargins(displayMetrics.widthPixels / 25, 0, displayMetrics.widthPixels / 54, 0);
        scoreLayout.addView(fastforward, plp);
        this.animateButton(fastforward);

        // Removes the hand and the hint first, so neither stays over the end-of-tutorial text.
        fastforward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHand();
                removeTutorialPopup();
                // The board stops first, as at a step prompt.
                drawingView.pause();
                showEndLevelDialog(true);
            }
        });
    }

    /**
     * Adds the animated tutorial hand once, placing and moving it in units of size, which is
     * treated as one board cell in pixels. The place depends on the mode and the tutorial step.
     * The set fades in, slides toward the move to make, and scales: growing in SWIPE, pressing in
     * ARROWS. HandHideListener gets the set's events.
     */
    public void showHand(int size, int step) {

        if (hand == null) {
            hand = new ImageView(getContext());
            hand.setBackgroundResource(R.drawable.hand);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    displayMetrics.widthPixels / 4,
                    displayMetrics.widthPixels / 4);

            if (getSelectedMode() == MovementMode.ARROWS) {
                // ARROWS positions count down from the board's own top margin, so the hand follows
                // wherever initGameField placed the board.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) drawingView.getLayoutParams();

                if (GameData.getInstance().getStep() == 1) {
                    rlp.leftMargin = (int) (size * 1.5);
                    rlp.topMargin = lp.topMargin + size * 7;
                } else {
                    rlp.leftMargin = size * 5;
                    rlp.topMargin = lp.topMargin + size * 7;
                }
            } else if (GameData.getInstance().getStep() == 0 || GameData.getInstance().getStep() == 1) {
                // In SWIPE steps 0 and 1 the hand starts 1/11 of the width from the left and eight
                // cells down: with size 60 on a 1080-pixel screen, at 98 by 480.
                rlp.leftMargin = displayMetrics.widthPixels / 11;
                rlp.topMargin = size * 8;
            } else if (GameData.getInstance().getStep() == 3) {

                rlp.leftMargin = size * 4;
                rlp.topMargin = size * 6;
            } else {

                rlp.leftMargin = size * 4;
                rlp.topMargin = size * 8;
            }

            Animation anim;
            Animation anim2;
            Animation anim3;

            AnimationSet animationSet = new AnimationSet(true);

            if (getSelectedMode() == MovementMode.ARROWS) {
                if (step == 1) {
                    anim = new TranslateAnimation(0, -size - size / 4f, 0, -size - size / 2f);
                } else if (step == 3 || step == 0) {
                    anim = new TranslateAnimation(0, size - size / 4f, 0, -size - size / 2f);
                } else anim = null;
            } else {
                // In SWIPE, steps 0 and 3 slide the hand up by three cells and the other steps
                // slide it right by three, 180 pixels each with size 60.
                if (step == 0 || step == 3) {
                    anim = new TranslateAnimation(0, 0, 0, -size * 3);
                } else {
                    anim = new TranslateAnimation(0, size * 3, 0, 0);
                }
            }

            anim.setDuration(1300);

            // The press shrinks the hand to 80% about its centre, starting 1.2 s in, after the
            // slide.
            anim2 = new ScaleAnimation(1, 0.8f, 1, 0.8f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            anim2.setDuration(600);
            anim2.setStartOffset(1200);
            anim2.setRepeatMode(Animation.REVERSE);

            // The entry grows the hand from half size to full over 600 ms, starting 100 ms in,
            // together with the fade.
            anim3 = new ScaleAnimation(0.5f, 1, 0.5f, 1,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim3.setDuration(600);
            anim3.setStartOffset(100);
            anim3.setRepeatMode(Animation.REVERSE);


            AlphaAnimation aa = new AlphaAnimation(0, 1);
            aa.setStartOffset(100);
            aa.setDuration(200);

            animationSet.setAnimationListener(new HandHideListener(this, animationSet));

            if (getSelectedMode() == MovementMode.SWIPE)
                animationSet.addAnimation(anim3);
            animationSet.addAnimation(anim);
            if (getSelectedMode() == MovementMode.ARROWS)
                animationSet.addAnimation(anim2);
            animationSet.addAnimation(aa);


            // The set is attached to the hand before the hand joins main, and the hand is the last
            // view added, so it draws above the board.
            hand.setAnimation(animationSet);
            animationSet.start();
            hand.setLayoutParams(rlp);

            main.addView(hand);

        }


    }

    /**
     * Stops the hand's animation and detaches it from whichever parent holds it, then clears the
     * field so showHand can add a new one. Does nothing when there is no hand.
     */
    public void removeHand() {
        if (hand != null) {
            if (hand.getAnimation() != null) {
                hand.clearAnimation();
            }
            if (hand.getParent() != null) {
                ((ViewGroup) hand.getParent()).removeView(hand);
            }
            hand = null;
        }
    }

    /**
     * Dismisses and clears the current popup, whichever kind it is, without touching the countdown
     * timer.
     */
    public void removeTutorialPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    /**
     * Adds a new hand every time, one cell from the left and seven down, with a set that grows it,
     * fades it in and slides it three cells up and to the left.
     */
    private void showHand(int size) {

        hand = new ImageView(getContext());
        hand.setBackgroundResource(R.drawable.hand);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                displayMetrics.widthPixels / 4,
                displayMetrics.widthPixels / 4);

        rlp.leftMargin = size;
        rlp.topMargin = size * 7;

        Animation anim;
        Animation anim3;

        AnimationSet animationSet = new AnimationSet(true);

        anim = new TranslateAnimation(0, -size * 3, 0, -size * 3);

        anim.setDuration(1300);


        anim3 = new ScaleAnimation(0.5f, 1, 0.5f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);


        anim3.setDuration(600);
        anim3.setStartOffset(100);
        anim3.setRepeatMode(Animation.REVERSE);

        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setStartOffset(100);
        aa.setDuration(200);

        animationSet.setAnimationListener(new HandHideListener(this, animationSet));

        animationSet.addAnimation(anim3);
        animationSet.addAnimation(anim);
        animationSet.addAnimation(aa);


        hand.setLayoutParams(rlp);

        main.addView(hand);

    }

    /**
     * Pauses the board and saves the mode, so the next launch's getSelectedMode picks the same
     * mode.
     */
    @Override
    public void onPause() {
        if (drawingView != null) {
            drawingView.pause(true);
        }
        if (saves != null) {
            saves.setStringParam("selectedMode", getSelectedMode().name());
        }
        super.onPause();
    }

    /**
     * Works on the UI thread and resumes the board only when it is on screen, no dialog is open,
     * the first level has started and no rewarded replay just happened. Coming back from an
     * interstitial clears isFullScreen and uses the plain resume; otherwise resume(true) is used.
     * The started flag is cleared on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A board the menu has taken off the screen stays stopped.
                if (drawingView != null && drawingView.isAttachedToWindow()) {
                    if (!openDialog) {
                        if (!justCreated && !started) {
                            if (!isFullScreen)
                                drawingView.resume(true);
                            else {
                                isFullScreen = false;
                                drawingView.resume();
                            }
                        }
                    }
                }
                if (started) {
                    started = false;
                }
            }
        });

    }

    /**
     * Saves the mode again, as onPause does.
     */
    @Override
    public void onStop() {
        if (saves != null) {
            saves.setStringParam("selectedMode", getSelectedMode().name());
        }
        super.onStop();
    }

    /**
     * Sends this device's count of passed levels for one mode, the level number minus one and
     * never below 0. SWIPE goes under GAME_NAME and ARROWS under GAME_NAME with "_mn". An offline
     * check, or a reply with no object, draws the offline icon. Any other reply is parsed into
     * stored percentiles. Exceptions while setting up are only printed.
     */
    private void updateTracker(MovementMode mode) {
        try {
            TrackerService mainservice = new TrackerService(
                    saves.getDeviceId(),
                    mode.equals(MovementMode.SWIPE) ? GAME_NAME : GAME_NAME + "_mn",
                    "" + (GameData.getInstance().getLevelNumber(mode.name()) - 1 < 0 ? 0 : GameData.getInstance().getLevelNumber(mode.name()) - 1));

            ObbevelActivity.isOnline((isOnline) -> {
                if (isOnline) {
                    TrackerThread thread = new TrackerThread(
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.obj != null) {
                                        parseTrackerResponse((String) msg.obj, mode);
                                    } else {
                                        fillErrorMessage();
                                    }
                                }
                            },
                            mainservice);
                    thread.start();
                } else {
                    fillErrorMessage();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the percent text with a no-network icon on the bar and makes the whole bar open the
     * no-internet dialog. On a 1080-pixel screen the icon is 45 by 44 pixels at 180 from the left.
     * Nothing happens if no bar has been built yet.
     */
    private void fillErrorMessage() {
        if (progressLayout != null) {
            if (progText != null) {
                progressLayout.removeView(progText);
            }
            ImageView net = new ImageView(this);
            net.setBackgroundResource(R.drawable.wifi_disconect_icon);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    displayMetrics.widthPixels / 6 / 4,
                    (displayMetrics.widthPixels / 48) * 2);
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            rlp.leftMargin = (displayMetrics.widthPixels / 3) / 2;
            progressLayout.addView(net, rlp);
            progressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance().playSound(SoundManager.SOUND_CLICK);
                    DialogsHandler.showNoInternetDialog();
                }
            });
        }
    }

    /**
     * Reads "total,ahead" from the reply. With no comma, or a comma at the start, both are taken
     * as 1, which gives 10000, shown as 100%. It stores the percentile, the players ahead and the
     * total for the mode, then refreshes the bar on a later pass if that mode is still selected. A
     * non-numeric part, or a total of 0, throws, and the reply is dropped.
     */
    private void parseTrackerResponse(final String response, final MovementMode mode) {
        try {
            int total;
            int ahead;

            if (response.indexOf(",") > 0) {
                total = Integer.parseInt(response.substring(0, response.indexOf(",")));
                ahead = Integer.parseInt(response.substring(response.indexOf(",") + 1, response.length()));
            } else {
                ahead = total = 1;
            }
            // Percentile out of 10000, counting the player as ahead of themselves. For 200 players
            // with 51 ahead: 10000 * (200 - 51 + 1) / 200 = 7500, which shows as 75%. The long
            // multiplier keeps 10000 * total from overflowing int.
            long progressValue = 10000L * (total - ahead + 1) / total;
            saves.setIntParam("lastStoredProgress_" + mode, (int) progressValue);
            saves.setIntParam("players_ahead_" + mode, ahead);
            saves.setIntParam("players_all_" + mode, total);


            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (mode.equals(getSelectedMode()) && progText != null && progFront != null)
                        updateTrackerField();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the game screen. It destroys the old board, removes any popup and hides the banner.
     * Then it adds the normal or tutorial header and a board area between a top strip a sixth of
     * the width tall and a bottom strip an eighth of it tall. A new DrawingView is centred in that
     * area. The board runs at once unless a dialog is open, in which case it stays paused with the
     * banner shown.
     */
    private void initGameField(Level level) {
        main.removeAllViews();

        // The previous board's draw thread and ghost threads end here; a board the menu already
        // destroyed throws on its second destroy, which is ignored.
        if (drawingView != null) {
            try {
                drawingView.destroy();
            } catch (Exception ignored) {
            }
        }

        if (popup != null) {
            popup.dismiss();
            popup = null;
        }

        if (adHandler != null && adHandler.isUseSmartAd()) {
            if (adHandler.getAdService() != null) {
                adHandler.getAdService().hideBanner();
            }
        }

        scoreLayout = new LinearLayout(this);
        scoreLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.trans_back));
        scoreLayout.setHorizontalGravity(Gravity.CENTER);

        // The tutorial header replaces the level header while GameData reports the tutorial as
        // showing.
        if (!GameData.getInstance().isShowTutorial())
            updateHeader();
        else
            headerForTutorial();

        RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        slp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        main.addView(scoreLayout, slp);

        RelativeLayout drawer = new RelativeLayout(this);

        // On a 1080x1920 screen the area is 1920 - 180 - 135 = 1605 pixels tall.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                displayMetrics.widthPixels,
                displayMetrics.heightPixels - (displayMetrics.widthPixels / 6) - (displayMetrics.widthPixels / 8));
        lp.topMargin = displayMetrics.widthPixels / 6;
        lp.bottomMargin = displayMetrics.widthPixels / 8;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        main.addView(drawer, lp);

        // DrawingView sets its own size from the level and mode; those layout params are copied
        // below and then centred.
        drawingView = new DrawingView(this, level, saves, getSelectedMode());

        RelativeLayout.LayoutParams grid = new RelativeLayout.LayoutParams(drawingView.getLayoutParams());

        // Centres the board vertically in the area: for a board 1080 tall, (1605 - 1080) / 2 = 262
        // pixels.
        grid.topMargin = (displayMetrics.heightPixels - (displayMetrics.widthPixels / 6) - (displayMetrics.widthPixels / 8) - grid.height) / 2;
        grid.addRule(RelativeLayout.CENTER_HORIZONTAL);
        drawer.addView(drawingView, grid);
        if (!openDialog) {
            drawingView.resume();
        } else {
            drawingView.pause();
            if (adHandler != null && adHandler.isUseSmartAd()) {
                if (adHandler.getAdService() != null) {
                    adHandler.getAdService().showBanner();
                }
            }
        }
        main.invalidate();
        game.setBusy(false);

        // Touches anywhere in the area go to the board in drawingView at the moment of the touch.
        // Returning true keeps the rest of the gesture coming to this listener.
        drawer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (drawingView != null) {
                    drawingView.onTouchEvent(event);
                }
                return true;
            }
        });
    }

    /**
     * This override and those up to activateBonusDone return fixed values or do nothing.
     */
    @Override
    public Type genRandomType() {
        return null;
    }

    @Override
    public boolean processSingleClickDown(Cell c) {
        return true;
    }

    @Override
    public boolean processSingleClickCancel() {
        return false;
    }

    @Override
    public boolean processSingleClickUp() {
        return false;
    }

    @Override
    public void updateButton() {

    }

    @Override
    public void updateProgress(int percent) {

    }

    @Override
    public void activateBonusDone(int score) {

    }

    /**
     * Handles the notification request from askForNotification, code 2002. A grant schedules the
     * worker. A denial, or an empty result when the request is interrupted, cancels all work and
     * marks notifications stopped. After that, askForNotification no longer asks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2002: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    sendNotification();
                    saves.setBooleanParam("pushstopped", false);
                } else {
                    WorkManager mWorkManager = WorkManager.getInstance(this);
                    mWorkManager.cancelAllWork();
                    saves.setBooleanParam("pushstopped", true);
                    saves.setStringParam("reward_notif_time", " ");
                }
                break;
            }
        }
    }

    @Override
    public void videoLoaded() {

    }

    @Override
    public void videoOpened() {

    }

    /**
     * Called when the rewarded video closes. If the reward was earned, the same level object
     * starts again, and started is set so the following onResume leaves the new board to
     * initGameField. Otherwise the failure flow runs as if the offer had been declined.
     */
    @Override
    public void videoClosed() {
        EventTracker.getInstance().trackEvent(getSelectedMode() + "_Hint", "NoEndVideo", level.getUIName(getSelectedMode().name()), 0);
        if (rewarded) {
            start(level);
            rewarded = false;
            started = true;
        } else {
            showEndLevelDialog(false);
        }
    }

    /**
     * Only records the reward; the replay waits for videoClosed.
     */
    @Override
    public void videoRewarded() {
        EventTracker.getInstance().trackEvent(getSelectedMode() + "_Hint", "EndVideo", level.getUIName(getSelectedMode().name()), 0);
        rewarded = true;
    }

    @Override
    public void videoFailed() {

    }

    /**
     * A failed interstitial never covered the screen, so overlays go back to hiding the banner
     * when dismissed.
     */
    @Override
    public void interFailed() {
        isFullScreen = false;
    }

    /**
     * A full-screen ad removes any popup, the READY countdown included, and pauses the board.
     * onResume resumes it once the ad is closed and the activity is back.
     */
    @Override
    public void interOpened() {
        isFullScreen = true;
        if (popup != null) {
            popup.dismiss();
            popup = null;
            openDialog = false;
        }
        if (drawingView != null)
            drawingView.pause();
    }

    @Override
    public void interClosed() {
        isFullScreen = false;
    }

    /**
     * Starts the selected mode's current level. It runs at launch, from the menu's play buttons
     * and after each game. Once the level number passes the last parsed level, the all-levels-done
     * dialog is shown instead.
     */
    @Override
    public void start(boolean isRestart) {
        justCreated = false;

        // Outside the tutorial, at level number 0, the mode's game counter is set to exactly 1.
        if (!GameData.getInstance().isShowTutorial() && GameData.getInstance().getLevelNumber(getSelectedMode().name()) == 0) {
            saves.setIntParam("savedTotalGames_" + getSelectedMode(), 1);
        }

        // Level numbers are the 1-based keys of LevelsBuilder.allLevels. With 500 parsed levels,
        // numbers 0 to 500 are playable and 501 opens the all-levels-done dialog.
        LevelsBuilder.parseLevels();
        if (GameData.getInstance().getLevelNumber(getSelectedMode().name()) > LevelsBuilder.allLevels.size()) {
            EventTracker.getInstance().trackEvent(getSelectedMode() + "_Finish", "AllLevels", "Done", 0);
            showEndDialog(R.string.allLevelsDone, R.string.checkForUpdates, R.string.update_title);
        } else {
            // Level 0 is logged as a tutorial start and any other number as a level start.
            if (GameData.getInstance().getLevelNumber(getSelectedMode().name()) == 0)
                EventTracker.getInstance().trackEvent(getSelectedMode() + "_Tutorial", "Start", String.valueOf(GameData.getInstance().getLevelNumber(getSelectedMode().name())), 0);
            else
                EventTracker.getInstance().trackEvent(getSelectedMode() + "_Level", "Start", String.valueOf(GameData.getInstance().getLevelNumber(getSelectedMode().name())), 0);
            // Generator builds the Level for the mode's current number, and start(Level) puts it
            // on screen.
            this.start(Generator.generateNewLevel(GameData.getInstance().getLevelNumber(getSelectedMode().name())));
        }
    }
}
