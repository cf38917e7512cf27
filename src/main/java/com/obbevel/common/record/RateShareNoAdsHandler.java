/*
 * Decides from the saved game counters and flags in SavesHandler when to ask the player to rate
 * the app, share it, or take a hint reward, and builds each prompt as a translucent Dialog sized
 * from the screen width. The handle methods are the entry points: each reads counters through
 * SavesHandler and, on a matching game number, calls showRateDialog, rewardDialog or runShare, or
 * asks InAppReview for its prompt. Every dialog builder refills the shared static displayMetrics
 * from the current activity before sizing anything. Each builder casts the common handler's
 * context to Activity and the handler to ObbevelActivity. Each writes its show counters and accept
 * flags back through SavesHandler. The builders create and show views, so they are expected to run
 * on the UI thread with an ObbevelActivity as the common handler.
 */
package com.obbevel.common.record;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ad.service.RewardedAdListener;
import com.obbevel.common.dialogs.DialogSettings;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.popup.PopupManager;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.tracking.EventTracker.TrackerAction;
import com.obbevel.common.tracking.EventTracker.TrackerCategory;
import com.obbevel.common.tracking.EventTracker.TrackerLabel;
import com.obbevel.common.tracking.ObbevelCBAndTrackActivity;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.common.ui.CustomRatingBar;

import java.util.concurrent.Callable;

public class RateShareNoAdsHandler {
    /**
     * Game-count periods and offer limits. isSomethingToShow uses the rate values, and both
     * handleRateShare and isSomethingToShow use the share values. With levels a period is
     * multiplied by GAMES_LEVELS_FACTOR, so the share offer comes every 85 games instead of every
     * 17.
     */
    public static final int GAMES_FOR_RATE = 7;
    public static final int GAMES_FOR_SHARE = 17;
    public static final int GAMES_FOR_NO_AD_OFFER = 5;
    public static final int GAMES_RATE_SUGGEST_TIMES = 4;
    public static final int GAMES_SHARE_SUGGEST_TIMES = 1;
    public static final int GAMES_NO_AD_SUGGEST_TIMES = 1;
    public static final int GAMES_LEVELS_FACTOR = 5;
    /**
     * Shared by every dialog builder and overwritten by each one before layout. DialogSettings
     * receives it too, so the dialog built most recently decides what it holds.
     */
    protected static DisplayMetrics displayMetrics;

    /**
     * Called after a game; it tests the branches in order and shows at most one prompt. At
     * getGamesNum() 14, on a levelless unrated game, the first branch shows the rate dialog. At 22
     * a 2-hint reward is offered if a hint may be shown. At 17, or 85 with levels, the share
     * dialog opens once. Because the branches form one chain, a count matching both the rate and
     * share periods, such as 119, shows only the rate dialog. The gameWithLevels argument only
     * scales the share period; the rate branches read the saved gameWithLevels flag instead.
     */
    public static void handleRateShare(final SavesHandler savesHandler, final boolean gameWithLevels, boolean ratePopupBlocked) {
        try {
            // With NO_AD_NO_LINKS set, no prompt of any kind is shown.
            if (!ObbevelCBAndTrackActivity.NO_AD_NO_LINKS) {
                // The saved gameWithLevels flag defaults to false here, so a game that never
                // stored it counts as levelless and gets the rate prompt every 7 games from the
                // 7th on, as long as gamerate is unset and the popup is not blocked.
                if ((savesHandler.getGamesNum() > 4) && (savesHandler.getGamesNum() % 7 == 0) && !savesHandler.getBooleanParam("gamerate", false) && !savesHandler.getBooleanParam("gameWithLevels", false) &&
                            !ratePopupBlocked) {
                        showRateDialog(savesHandler);
                } else if (savesHandler.getGamesNum() == 22) {
                    if (savesHandler.canShowHint()) {
                        rewardDialog(savesHandler, 2);
                    }
                } else if ((savesHandler.getGamesNum() > 32) && (savesHandler.getGamesNum() % 28 == 0) && !savesHandler.getBooleanParam("gamerate", false) && savesHandler.getBooleanParam("gameWithLevels", true) &&
                            !ratePopupBlocked) {
                        // For a game saved with levels the first branch is skipped, so this is
                        // where its rate dialog comes, at 56, 84, 112 and so on. 28 itself is left
                        // out by the over-32 test.
                        showRateDialog(savesHandler);
                } else if ((savesHandler.getIntParam("sharegamenum", 0) < RateShareNoAdsHandler.GAMES_SHARE_SUGGEST_TIMES) && (savesHandler.getGamesNum() > 0 && savesHandler.getGamesNum() % (RateShareNoAdsHandler.GAMES_FOR_SHARE * (gameWithLevels ? RateShareNoAdsHandler.GAMES_LEVELS_FACTOR : 1)) == 0)
                            && !savesHandler.getBooleanParam("sharegame", false)) {
                        // Share test: fewer than GAMES_SHARE_SUGGEST_TIMES earlier prompts, a
                        // positive count divisible by 17 (or 85 with levels), and no earlier
                        // accept. runShare itself raises sharegamenum, so this branch fires once.
                        // The count > 0 check stops 0 from passing, since 0 modulo any period is
                        // 0.
                        runShare(savesHandler);
                    }
            }
        } catch (Exception e){
            // Any failure, such as a failed cast while building a dialog, is printed and
            // swallowed, so the game goes on without the prompt.
            e.printStackTrace();
        }
    }

    /**
     * Asks InAppReview for its rate prompt on exactly the 4th and the 50th counted rate game, only
     * for games not saved as having levels, and logs a separate event for each. Any other count
     * does nothing.
     */
    public static void handleRateShareFull(final SavesHandler savesHandler) {
        try {
            if (!savesHandler.getBooleanParam("gameWithLevels", false)) {
                if (savesHandler.getRateGamesNum() == 4) {
                    EventTracker.getInstance().trackEvent("NewRateShow1", "", "", 0L);
                    // The callback does nothing and returns null, so the outcome of the review
                    // prompt is not acted on here.
                    InAppReview.getInstance().showRateUsDialog(new Callable<Void>() {
                        @Override
                        public Void call() {
                            return null;
                        }
                    });
                } else if (savesHandler.getRateGamesNum() == 50) {
                    EventTracker.getInstance().trackEvent("NewRateShow2", "", "", 0L);
                    InAppReview.getInstance().showRateUsDialog(new Callable<Void>() {
                        @Override
                        public Void call() {
                            return null;
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Early rate prompt. It fires only when gameNum is 3, within the first five sessions, for a
     * levelless game not yet rated. It still goes through showRateDialog, so that method's tap cap
     * also applies.
     */
    public static void handleRateShareInstant(final SavesHandler savesHandler, int gameNum) {
        try {
            if (!savesHandler.getBooleanParam("gameWithLevels", false) && !savesHandler.getBooleanParam("gamerate", false) && savesHandler.getSessionsCount() <= 5) {
                if (gameNum == 3) {
                    EventTracker.getInstance().trackEvent("InstantRateShow", "", "", 0L);
                    showRateDialog(savesHandler);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether a rate or share prompt is due at the current count, without showing
     * anything. Its rate test uses GAMES_FOR_RATE scaled by the gameWithLevels argument and stops
     * once gameratenum reaches GAMES_RATE_SUGGEST_TIMES. It does not look at ratePopupBlocked, the
     * 22-game reward or amountDialogRateShowing. Example: with levels, count 35, gameratenum 1 and
     * not rated, 35 % (7*5) is 0, so it returns true.
     */
    public static boolean isSomethingToShow(final SavesHandler savesHandler, final boolean gameWithLevels) {
        if (ObbevelCBAndTrackActivity.NO_AD_NO_LINKS) return false;

        if (((savesHandler.getIntParam("gameratenum", 0) < RateShareNoAdsHandler.GAMES_RATE_SUGGEST_TIMES) && (savesHandler.getGamesNum() > 0 && savesHandler.getGamesNum() % (RateShareNoAdsHandler.GAMES_FOR_RATE * (gameWithLevels ? RateShareNoAdsHandler.GAMES_LEVELS_FACTOR : 1)) == 0)
                        && !savesHandler.getBooleanParam("gamerate", false)) ||
                ((savesHandler.getIntParam("sharegamenum", 0) < RateShareNoAdsHandler.GAMES_SHARE_SUGGEST_TIMES) && (savesHandler.getGamesNum() > 0 && savesHandler.getGamesNum() % (RateShareNoAdsHandler.GAMES_FOR_SHARE * (!gameWithLevels ? 1 : RateShareNoAdsHandler.GAMES_LEVELS_FACTOR)) == 0)
                        && !savesHandler.getBooleanParam("sharegame", false))
                )
            return true;

        return false;
    }

    /**
     * Builds and shows the two-button rate dialog from R.layout.rate. Each call counts as one rate
     * suggestion in gameratenum, raised before the dialog appears, whatever the player then picks.
     */
    public static void rateDialog(final SavesHandler savesHandler) {
        final DataProvider dataProvider = DataProvider.getInstance();
        final ICommonHandler commonHandler = dataProvider.getCommonHandler();
        final Dialog d = new Dialog(commonHandler.getContext(), android.R.style.Theme_Translucent);

        // Refilled from the current activity so the sizes match the display now; the cast requires
        // the context to be an Activity.
        displayMetrics = new DisplayMetrics();
        ((Activity) commonHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        final int screenWidth = displayMetrics.widthPixels;

        final Button[] buttonsToResize = new Button[2];

        // Sizes are fractions of the screen width. At 1080 px, integer division gives 11*1080/14 =
        // 848, times 1.15 is 975 px wide, and 1080*8/11 = 785 px high. The no-title feature has to
        // be requested before setContentView, as Dialog requires.
        d.getWindow().setLayout((int) ((11 * screenWidth / 14) * 1.15f), screenWidth * 8 / 11);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.rate);

        int rate_count = savesHandler.getIntParam("gameratenum", 0);
        rate_count++;
        savesHandler.setIntParam("gameratenum", rate_count);

        AutoResizeTextViewNew tvTitle = (AutoResizeTextViewNew) d.findViewById(R.id.rate_title);
        tvTitle.setTextSize(200);
        tvTitle.setTypeface(dataProvider.getCommonHandler().getDialogFont());

        // At 1080 px width the header is 848*1.07 = 907 px wide and (1080/8)*1.15 = 155 px high.
        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams((int)((11 * screenWidth / 14) * 1.07), (int)((screenWidth / 8) * 1.15f));
        lpTitle.gravity = Gravity.CENTER;
        tvTitle.setBackgroundResource(R.drawable.header_rate);
        tvTitle.setLayoutParams(lpTitle);

        tvTitle.setPadding(screenWidth / 15, screenWidth / 50, screenWidth / 15, screenWidth / 40);
        tvTitle.setGravity(Gravity.LEFT);

        AutoResizeTextViewNew tvText = (AutoResizeTextViewNew) d.findViewById(R.id.rate_text);
        tvText.setTextSize(screenWidth / 20f);
        tvText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        tvText.setTypeface(dataProvider.getCommonHandler().getDialogFont());

        // At 1080 px width the body is 675*1.15 = 776 px wide and half of that, 388 px, high.
        LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams((int) ((10 * screenWidth / 16) * 1.15f), (int) (((screenWidth / 1.6) * 1.15f) / 2));
        tvText.setPadding(screenWidth / 15, 0, screenWidth / 15, 0);
        lpText.gravity = Gravity.CENTER;
        tvText.setLayoutParams(lpText);
        tvText.setGravity(Gravity.CENTER);

        final Button bRate = (Button) d.findViewById(R.id.rate_ok);
        bRate.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        bRate.setGravity(Gravity.CENTER);
        buttonsToResize[0] = bRate;

        bRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().trackEvent(TrackerCategory.FEATURE, TrackerAction.RATE, TrackerLabel.ACCEPT, 1);
                // Set before the store page opens. handleRateShare, handleRateShareInstant and
                // isSomethingToShow all stop offering the rate prompt once gamerate is true.
                savesHandler.setBooleanParam("gamerate", true);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + dataProvider.getCommonHandler().getContext().getPackageName()));
                dataProvider.getCommonHandler().getContext().startActivity(intent);

                d.dismiss();
            }
        });

        final Button bCancel = (Button) d.findViewById(R.id.rate_close);
        bCancel.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        bCancel.setGravity(Gravity.CENTER);
        buttonsToResize[1] = bCancel;

        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().trackEvent(TrackerCategory.FEATURE, TrackerAction.RATE, TrackerLabel.REJECT, 0);
                d.dismiss();
            }
        });

        // Done before the left and right button params are requested, the same order runShare
        // uses.
        DialogSettings.setNewDialogParams(displayMetrics);

        bCancel.setLayoutParams(DialogSettings.setOneDialogParamsMenuLeft(displayMetrics));
        bRate.setLayoutParams(DialogSettings.setOneDialogParamsMenuRight(displayMetrics));

        // Finds the button with the most characters. Ties keep the earlier button because the test
        // is strictly greater, and if both labels are empty index 0 is used. The size that fits
        // that label, divided by 1.5, then goes to both buttons so they match.
        int buttonWithLongestText = 0;
        int longestTextSize = 0;
        for (int i = 0; i < buttonsToResize.length; i++) {
            if (buttonsToResize[i].getText().length() > longestTextSize) {
                longestTextSize = buttonsToResize[i].getText().length();
                buttonWithLongestText = i;
            }
        }
        // This requires the common handler to be a ObbevelActivity. Any other type throws
        // ClassCastException.
        float textSize = ((ObbevelActivity) dataProvider.getCommonHandler()).getButtonTextSize(buttonsToResize[buttonWithLongestText]);
        bRate.setTextSize(textSize / 1.5f);
        bCancel.setTextSize(textSize / 1.5f);

        DialogsHandler.showDialogWithoutNovigation(d);
    }

    /**
     * Offers the given number of hints for free. When a rewarded video is already loaded, it also
     * offers a second button that plays the video for hints + 2. handleRateShare passes 2, so the
     * player gets 2 by tapping Get or 4 after watching. Nothing is saved until a button leads to a
     * grant.
     */
    public static void rewardDialog(final SavesHandler savesHandler, final int hints) {
        final DataProvider dataProvider = DataProvider.getInstance();
        final ICommonHandler commonHandler = dataProvider.getCommonHandler();
        final Dialog d = new Dialog(commonHandler.getContext(), android.R.style.Theme_Translucent);

        displayMetrics = new DisplayMetrics();
        ((Activity) commonHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        final int screenWidth = displayMetrics.widthPixels;

        // Taller than the rate and share dialogs: 1080*8/9 = 960 px high at 1080 px width.
        d.getWindow().setLayout((int) ((11 * screenWidth / 14) * 1.15f), screenWidth * 8 / 9);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.reward);

        AutoResizeTextViewNew tvTitle = (AutoResizeTextViewNew) d.findViewById(R.id.reward_title);
        tvTitle.setTextSize(200);
        tvTitle.setTypeface(dataProvider.getCommonHandler().getDialogFont());

        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams((int)((11 * screenWidth / 14) * 1.07), (int)((screenWidth / 8) * 1.15f));
        lpTitle.gravity = Gravity.CENTER;
        tvTitle.setBackgroundResource(R.drawable.bg_header_menu1x);
        tvTitle.setLayoutParams(lpTitle);

        tvTitle.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        tvTitle.setPadding(screenWidth / 15, screenWidth / 50, screenWidth / 15, screenWidth / 40);
        tvTitle.setGravity(Gravity.LEFT);

        AutoResizeTextViewNew tvText = (AutoResizeTextViewNew) d.findViewById(R.id.reward_text);
        tvText.setTextSize(200);
        tvText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        tvText.setTypeface(dataProvider.getCommonHandler().getDialogFont());

        // One third of the base body height, 776/3 = 258 px at 1080 px width.
        LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams((int) ((10 * screenWidth / 16) * 1.15f), (int) (((screenWidth / 1.6) * 1.15f) / 3 ));
        tvText.setPadding(screenWidth / 15, 0, screenWidth / 15, 0);
        lpText.gravity = Gravity.CENTER;
        tvText.setLayoutParams(lpText);
        tvText.setGravity(Gravity.CENTER);

        LinearLayout layout = (LinearLayout) d.findViewById(R.id.lamp_layout);
        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llparams.gravity = Gravity.CENTER;
        layout.setLayoutParams(llparams);

        ImageView icon = new ImageView(dataProvider.getCommonHandler().getContext());
        // At 1080 px width the icon is 224 x 225 px and the counter 280 x 225 px, and the
        // counter's text size is (int)(1080/7.7) = 140.
        icon.setLayoutParams(new LinearLayout.LayoutParams((int)(screenWidth / 4.81), (int)(screenWidth / 4.8)));
        icon.setBackgroundResource(R.drawable.hint_on);

        AutoResizeTextViewNew tvCount = new AutoResizeTextViewNew(dataProvider.getCommonHandler().getContext());
        tvCount.setLayoutParams(new LinearLayout.LayoutParams((int)(screenWidth / 3.85), (int)(screenWidth / 4.8)));
        tvCount.setTextSize((int) (screenWidth / 7.7));
        tvCount.setGravity(Gravity.CENTER);
        tvCount.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        // Shows the free amount, for example x 2.
        tvCount.setText("x " + hints);
        tvCount.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        tvCount.setTextColor(Color.parseColor("#2b3945"));

        layout.addView(icon);
        layout.addView(tvCount);

        // Cast once for the listeners below. Like the other casts here, it needs the common
        // handler to be an ObbevelActivity.
        final ObbevelActivity activity = (ObbevelActivity) dataProvider.getCommonHandler();
        RelativeLayout linearLayout2 = (RelativeLayout)d.findViewById(R.id.linearLayout2);

        final Button bOk = new Button((ObbevelActivity) dataProvider.getCommonHandler());
        bOk.setBackgroundResource(R.drawable.b_menu_fill2);
        bOk.setTextColor(Color.WHITE);
        bOk.setText(R.string.get);
        bOk.setPadding(0, 0, 0, 0);
        bOk.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        bOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event logs the grant size and the hint count from before the grant.
                EventTracker.getInstance().trackEvent("HintAward", "" + hints, "" + savesHandler.getNumberOfHints(), 0);
                // Hints are added before the hint button refreshes, so the button shows the new
                // total.
                savesHandler.setNumberOfHints(savesHandler.getNumberOfHints() + hints);
                d.dismiss();
                activity.updateHintsButton();

                String string = commonHandler.getContext().getString(R.string.add_hints, "+" + String.valueOf(hints));
                // add_hints is filled with the signed amount, such as +2.
                PopupManager.showPopupAt(activity, activity.mainGameView, string, Color.WHITE, 36, 1500, activity.GAME_FONT, 0);
            }
        });
        bOk.setGravity(Gravity.CENTER);

        // Button size is 390 x 130 px at 1080 px width, with top and bottom margins of
        // (1080/50)*1.15 = 24 px.
        RelativeLayout.LayoutParams lpButton = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 13 / 36, displayMetrics.widthPixels * 13 / 108);
        lpButton.bottomMargin = (int)((displayMetrics.widthPixels / 50) * 1.15f);
        lpButton.topMargin = (int)((displayMetrics.widthPixels / 50) * 1.15f);
        bOk.setTypeface(activity.DIALOG_FONT);

        // The layout is chosen once, at build time. With no loaded video, Get sits alone in the
        // center. Otherwise Get goes left and the video button right, each 1080*5/108 = 50 px from
        // its edge at 1080 px width.
        if (!((ObbevelActivity) dataProvider.getCommonHandler()).isRewardedAdIsLoaded()) {
            lpButton.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            lpButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lpButton.leftMargin = displayMetrics.widthPixels * 5 / 108;

            // A tappable RelativeLayout, the same size as Get, anchored to the right.
            final RelativeLayout bVideo = new RelativeLayout(activity);
            bVideo.setBackgroundResource(R.drawable.b_menu_fill3_camera);
            RelativeLayout.LayoutParams llparam = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 13 / 36, displayMetrics.widthPixels * 13 / 108);
            bVideo.setPadding(0, 0, 0, 0);
            llparam.setMargins(0, (int)((displayMetrics.widthPixels / 50) * 1.15f), displayMetrics.widthPixels * 5 / 108, (int)((displayMetrics.widthPixels / 50) * 1.15f));
            llparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bVideo.setLayoutParams(llparam);

            linearLayout2.addView(bVideo);

            ImageView bg = new ImageView(activity);
            bg.setBackgroundResource(R.drawable.hint_on);
            RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 12, displayMetrics.widthPixels / 12);
            bgParams.setMargins(0, 0, 10, 0);
            bgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bgParams.addRule(RelativeLayout.CENTER_VERTICAL);

            final Button bNow = new Button(activity);

            bNow.setBackgroundResource(R.drawable.b_menu_fill3_camera);
            bNow.setLayoutParams(new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 13 / 36, displayMetrics.widthPixels * 13 / 108));

            bVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Checked again at tap time because the load state can change after the
                        // dialog was built. If no video is loaded, the tap does nothing.
                        if (activity.isRewardedAdIsLoaded()) {
                            EventTracker.getInstance().trackEvent("DialogTap", "DailyBonus", "Video", 0);
                            // Temporary listener that turns the ad outcome into hints. setAdOpened
                            // is switched on when the video opens and off when it loads, fails or
                            // closes.
                            RewardedAdListener rewardedAdListener = new RewardedAdListener() {
                                @Override
                                public void videoOpened() {
                                    activity.setAdOpened(true);
                                }

                                @Override
                                public void videoLoaded() {
                                    // The game's own listener is put back on load and on close so
                                    // that later ad events go to the game, not to this dialog.
                                    activity.getAdHandler().setRewardedAdListener(activity instanceof RewardedAdListener ? (RewardedAdListener) activity : null);
                                    activity.setAdOpened(false);
                                }

                                @Override
                                public void videoFailed() {
                                    activity.setAdOpened(false);
                                }

                                @Override
                                public void videoClosed() {
                                    activity.getAdHandler().setRewardedAdListener(activity instanceof RewardedAdListener ? (RewardedAdListener) activity : null);
                                    activity.setAdOpened(false);
                                }

                                @Override
                                public void videoRewarded() {
                                    // Watching pays hints + 2, which is 4 for the handleRateShare
                                    // reward, and sets ObbevelActivity.BONUS.
                                    savesHandler.setNumberOfHints(savesHandler.getNumberOfHints() + (hints + 2));
                                    activity.updateHintsButton();
                                    String string = commonHandler.getContext().getString(R.string.add_hints, "+" + String.valueOf(hints + 2));
                                    PopupManager.showPopupAt(activity, activity.mainGameView, string, Color.WHITE, 36, 1500, activity.GAME_FONT, 0);
                                    ObbevelActivity.BONUS = true;
                                }

                                @Override
                                public void updateButton() {

                                }
                            };
                            // The listener is installed before the video starts so the reward
                            // callback reaches it. The dialog is cancelled before showVideo so it
                            // is gone when the ad returns.
                            activity.getAdHandler().setRewardedAdListener(rewardedAdListener);
                            d.cancel();
                            activity.showVideo(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Get is sized and added last, in both layouts.
        bOk.setLayoutParams(lpButton);
        // Text size is fitted to Get's own label and divided by 1.5, like the other dialog
        // buttons.
        bOk.setTextSize(((ObbevelActivity)dataProvider.getCommonHandler()).getButtonTextSize(bOk) / 1.5f);
        linearLayout2.addView(bOk);

        DialogsHandler.showDialogWithoutNovigation(d);
    }

    /**
     * Builds and shows the share dialog. Each call raises sharegamenum once; with
     * GAMES_SHARE_SUGGEST_TIMES at 1, that stops handleRateShare and isSomethingToShow from
     * offering it again.
     */
    public static void runShare(final SavesHandler savesHandler) {

        final DataProvider dataProvider = DataProvider.getInstance();
        final ICommonHandler commonHandler = dataProvider.getCommonHandler();
        final Dialog d = new Dialog(commonHandler.getContext(), android.R.style.Theme_Translucent);

        displayMetrics = new DisplayMetrics();
        ((Activity) commonHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        final int screenWidth = displayMetrics.widthPixels;

        final Button[] buttonsToResize = new Button[2];

        d.getWindow().setLayout((int) ((11 * screenWidth / 14) * 1.15f), screenWidth * 8 / 11);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.share);

        int share_count = savesHandler.getIntParam("sharegamenum", 0);
        share_count++;
        savesHandler.setIntParam("sharegamenum", share_count);

        AutoResizeTextViewNew tvTitle = (AutoResizeTextViewNew) d.findViewById(R.id.share_title);
        tvTitle.setTextSize(200);
        tvTitle.setTypeface(dataProvider.getCommonHandler().getDialogFont());

        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams((int)((11 * screenWidth / 14) * 1.07), (int)((screenWidth / 8) * 1.15f));
        tvTitle.setLayoutParams(lpTitle);
        lpTitle.gravity = Gravity.CENTER;
        tvTitle.setBackgroundResource(R.drawable.bg_header_menu1x);

        tvTitle.setPadding(screenWidth / 15, screenWidth / 50, screenWidth / 15, screenWidth / 40);
        tvTitle.setGravity(Gravity.LEFT);

        Resources res = commonHandler.getContext().getResources();
        AutoResizeTextViewNew tvText = (AutoResizeTextViewNew) d.findViewById(R.id.share_text);
        // dialog_share_message is a format string that takes the app name as its argument.
        tvText.setText(String.format(res.getString(R.string.dialog_share_message), res.getText(R.string.app_name)));
        tvText.setTextSize(screenWidth / 20);
        tvText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        tvText.setTypeface(dataProvider.getCommonHandler().getDialogFont());

        LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams((int) ((10 * screenWidth / 16) * 1.15f), (int) (((screenWidth / 1.6) * 1.15f) / 2));
        tvText.setPadding(screenWidth / 15, 0, screenWidth / 15, 0);
        lpText.gravity = Gravity.CENTER;
        tvText.setLayoutParams(lpText);
        tvText.setGravity(Gravity.CENTER);

        final Button bShare = (Button) d.findViewById(R.id.share_ok);
        bShare.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        bShare.setGravity(Gravity.CENTER);
        buttonsToResize[0] = bShare;

        bShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().trackEvent(TrackerCategory.FEATURE, TrackerAction.REFER, TrackerLabel.ACCEPT, 1);
                // Marked before any share target is checked, so pressing Share ends the offer even
                // when no target is found.
                savesHandler.setBooleanParam("sharegame", true);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                String text = dataProvider.getCommonHandler().getContext().getResources().getString(R.string.send_text);
                // send_text takes the app name, the saved score and the package name, in that
                // order, so these arguments must match its placeholders.
                intent.putExtra(Intent.EXTRA_TEXT, String.format(text, dataProvider.getCommonHandler().getContext().getResources().getText(R.string.app_name), savesHandler.getSavedScore(), dataProvider.getCommonHandler().getContext().getPackageName()));
                String subject = dataProvider.getCommonHandler().getContext().getResources().getText(R.string.send_subj).toString();
                intent.putExtra(Intent.EXTRA_SUBJECT, String.format("" + subject, dataProvider.getCommonHandler().getContext().getResources().getText(R.string.app_name)));
                intent.setType("text/plain");
                try {
                    // The chooser opens only when some activity can take text/plain. The dialog
                    // closes only in that case and otherwise stays open.
                    if (intent.resolveActivity(dataProvider.getCommonHandler().getContext().getPackageManager()) != null) {
                        dataProvider.getCommonHandler().getContext().startActivity(Intent.createChooser(intent, dataProvider.getCommonHandler().getContext().getResources().getText(R.string.send_to)));
                        d.dismiss();
                    }
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }
            }
        });

        final Button bCancel = (Button) d.findViewById(R.id.share_close);
        bCancel.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        bCancel.setGravity(Gravity.CENTER);
        buttonsToResize[1] = bCancel;

        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().trackEvent(TrackerCategory.FEATURE, TrackerAction.REFER, TrackerLabel.REJECT, 0);
                d.dismiss();
            }
        });

        DialogSettings.setNewDialogParams(displayMetrics);

        // Share goes right and Close left, the same places as Rate and Close in rateDialog.
        bShare.setLayoutParams(DialogSettings.setOneDialogParamsMenuRight(displayMetrics));
        bCancel.setLayoutParams(DialogSettings.setOneDialogParamsMenuLeft(displayMetrics));

        int buttonWithLongestText = 0;
        int longestTextSize = 0;
        for (int i = 0; i < buttonsToResize.length; i++) {
            if (buttonsToResize[i].getText().length() > longestTextSize) {
                longestTextSize = buttonsToResize[i].getText().length();
                buttonWithLongestText = i;
            }
        }
        // Same fitting as in rateDialog: the longest label decides the size, and both buttons get
        // that size divided by 1.5.
        float textSize = ((ObbevelActivity) dataProvider.getCommonHandler()).getButtonTextSize(buttonsToResize[buttonWithLongestText]);
        bShare.setTextSize(textSize / 1.5f);
        bCancel.setTextSize(textSize / 1.5f);

        DialogsHandler.showDialogWithoutNovigation(d);
    }

    /**
     * Star-rating dialog used by handleRateShare and handleRateShareInstant. It is built only
     * while amountDialogRateShowing is below 2. That counter rises on each tap on the rating bar,
     * not on each showing. So the dialog keeps coming back on schedule until the player has tapped
     * the stars twice in total, in one dialog or across several.
     */
    public static void showRateDialog(final SavesHandler savesHandler){
        if(savesHandler.getIntParam("amountDialogRateShowing", 0) < 2) {
            final DataProvider dataProvider = DataProvider.getInstance();
            final ICommonHandler commonHandler = dataProvider.getCommonHandler();

            displayMetrics = new DisplayMetrics();
            ((Activity) commonHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Counted as a rate suggestion before the dialog is built, as in rateDialog.
            int rate_count = savesHandler.getIntParam("gameratenum", 0);
            rate_count++;
            savesHandler.setIntParam("gameratenum", rate_count);

            final Dialog d = new Dialog(commonHandler.getContext(), android.R.style.Theme_Translucent);

            final int screenWidth = displayMetrics.widthPixels;
            d.getWindow().setLayout((int) ((11 * screenWidth / 14) * 1.15f), screenWidth * 8 / 11);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.rate_dialog);

            // Header of dialog
            LinearLayout titleLayout = (LinearLayout) d.findViewById(R.id.title_layout);
            // The header row is 907 x 155 px at 1080 px width. The title inside it is 11*1080/15 =
            // 792 px, narrower than the row.
            LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams((int) ((11 * screenWidth / 14) * 1.07), (int) ((screenWidth / 8) * 1.15f));
            lpTitle.gravity = Gravity.CENTER;
            titleLayout.setLayoutParams(lpTitle);
            // Title
            AutoResizeTextViewNew tvTitle = (AutoResizeTextViewNew) d.findViewById(R.id.rate_title);
            tvTitle.setTextSize(200);
            tvTitle.setTypeface(dataProvider.getCommonHandler().getDialogFont());
            LinearLayout.LayoutParams lpTitle2 = new LinearLayout.LayoutParams(11 * screenWidth / 15, (int) ((screenWidth / 8) * 1.15f));
            lpTitle2.gravity = Gravity.CENTER;
            tvTitle.setLayoutParams(lpTitle2);
            tvTitle.setPadding(screenWidth / 15, screenWidth / 50, screenWidth / 15, screenWidth / 40);
            tvTitle.setGravity(Gravity.LEFT);
            // Button Cancel
            final ImageView imageViewCancel = (ImageView) d.findViewById(R.id.cancel_rate_dialog);
            // Close icon, 1080*7/108 = 70 px square at 1080 px width. Its listener only dismisses
            // and records nothing.
            LinearLayout.LayoutParams lpImg = new LinearLayout.LayoutParams(screenWidth * 7 / 108, screenWidth * 7 / 108);
            lpImg.gravity = Gravity.CENTER;
            imageViewCancel.setLayoutParams(lpImg);

            imageViewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });

            // body message of dialog
            AutoResizeTextViewNew tvText = (AutoResizeTextViewNew) d.findViewById(R.id.rate_text);
            tvText.setTextSize(screenWidth / 20f);
            tvText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            tvText.setTypeface(dataProvider.getCommonHandler().getDialogFont());
            // One fifth of the base body height, 155 px at 1080 px width, with a 1080/27 = 40 px
            // gap above.
            LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams((int) ((10 * screenWidth / 16) * 1.15f), (int) (((screenWidth / 1.6) * 1.15f) / 5));
            lpText.setMargins(0, screenWidth / 27, 0, 0);
            tvText.setPadding(screenWidth / 15, 0, screenWidth / 15, 0);
            lpText.gravity = Gravity.CENTER;
            tvText.setLayoutParams(lpText);
            tvText.setGravity(Gravity.CENTER);

            final CustomRatingBar ratingBar = (CustomRatingBar) d.findViewById(R.id.rating_bar);
            // Both sizes passed are one ninth of the width, 120 px at 1080 px.
            ratingBar.updateSizeOfView(screenWidth / 9, screenWidth / 9);

            // Params of rating line placed center on dialog
            LinearLayout.LayoutParams lpRating = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpRating.gravity = Gravity.CENTER_HORIZONTAL;
            lpRating.setMargins(0, screenWidth / 27, 0, 0);
            ratingBar.setLayoutParams(lpRating);

            // Button Rate
            final Button bRate = (Button) d.findViewById(R.id.rate_button);
            // Hidden until the player touches the rating bar, so Rate can only be pressed after a
            // rating is picked.
            bRate.setVisibility(View.INVISIBLE);
            bRate.setTypeface(dataProvider.getCommonHandler().getDialogFont());
            bRate.setGravity(Gravity.CENTER);

            ratingBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bRate.setVisibility(View.VISIBLE);
                    // Each tap on the bar raises the counter that gates this whole dialog, so once
                    // two taps are counted it is never built again.
                    int taps = savesHandler.getIntParam("amountDialogRateShowing", 0);
                    taps++;
                    savesHandler.setIntParam("amountDialogRateShowing", taps);
                }
            });

            bRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a 5-star rating opens the store page and marks gamerate. Any lower
                    // rating just closes the dialog, and the rate prompt may come back while the
                    // tap counter is under 2.
                    if(ratingBar.getRating() >= 5) {
                        savesHandler.setBooleanParam("gamerate", true);
                        EventTracker.getInstance().trackEvent(TrackerCategory.FEATURE, TrackerAction.RATE, TrackerLabel.ACCEPT, 1);

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                                + dataProvider.getCommonHandler().getContext().getPackageName()));
                        dataProvider.getCommonHandler().getContext().startActivity(intent);
                    }
                    d.dismiss();
                }
            });

            // Rate button is 1080*11/36 = 330 px by (1080/10)*1.15 = 124 px at 1080 px width, 40
            // px below the stars.
            LinearLayout.LayoutParams lpRate = new LinearLayout.LayoutParams(displayMetrics.widthPixels * 11 / 36, (int) ((displayMetrics.widthPixels / 10) * 1.15f));
            lpRate.gravity = Gravity.CENTER;
            lpRate.setMargins(0, screenWidth / 27, 0, 0);
            bRate.setPadding(0, 0, 0, 0);
            bRate.setLayoutParams(lpRate);
            float textSize = ((ObbevelActivity) dataProvider.getCommonHandler()).getButtonTextSize(bRate);
            bRate.setTextSize(textSize / 1.5f);

            DialogsHandler.showDialogWithoutNovigation(d);
        }
    }
}
