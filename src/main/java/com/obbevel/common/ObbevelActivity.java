package com.obbevel.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.ad.service.RewardedVideo;
import com.obbevel.common.animation.AnimationUtil;
import com.obbevel.common.record.RecordHandler;
import com.obbevel.common.sound.MusicManager;
import com.obbevel.common.tracking.ObbevelCBAndTrackActivity;
import com.obbevel.common.util.AppExecutors;
import com.obbevel.common.util.CheckInternetConnectionWithoutAsyncTask;
import com.obbevel.common.util.OnlineCallback;

import java.util.concurrent.Callable;

/**
 * The shared base of every game activity: screen metrics, fonts, text sizes, the ad bridge and
 * the menu. The game makes saves, DataProvider and adHandler after this onCreate.
 */
public abstract class ObbevelActivity extends ObbevelCBAndTrackActivity {

    /**
     * Set after a rewarded bonus video.
     */
    public static boolean BONUS = false;

    /**
     * Set once the update dialog has been shown.
     */
    public static boolean UPDATE_SHOWN = false;

    public DisplayMetrics displayMetrics;
    public Typeface GAME_FONT;
    public Typeface DIALOG_FONT;

    /**
     * The view that popups are anchored on.
     */
    public View mainGameView;

    protected RecordHandler recordHandler;

    /**
     * True while a full-screen ad is showing.
     */
    private boolean adOpened = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        GAME_FONT = Typeface.DEFAULT_BOLD;
        DIALOG_FONT = Typeface.DEFAULT;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MusicManager.getInstance().resume(this, getMusicMainResource());
    }

    @Override
    protected void onPause() {
        MusicManager.getInstance().pause();
        super.onPause();
    }

    /**
     * Answers on the main thread whether the device has a network connection.
     */
    public static void isOnline(OnlineCallback callback) {
        Context context = DataProvider.getInstance().getCommonHandler().getContext();
        new CheckInternetConnectionWithoutAsyncTask(context, AppExecutors.getInstance()).checkInternetConnection(callback);
    }

    /**
     * Drops the drawables' callbacks and, for a group, does the same for its children and
     * removes them, so the views can be freed.
     */
    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The music played while the game is in front.
     */
    protected abstract int getMusicMainResource();

    public abstract int getButtonHeight();

    public abstract int getButtonWidth();

    public abstract void showMenuDialogNew();

    @Override
    public void openOptionsMenu() {
        showMenuDialogNew();
    }

    public void openOptionsMenu(View anchor) {
        showMenuDialogNew();
    }

    /**
     * No policy dialog of its own: the ad SDK asks for consent. The game goes on at once, on the
     * UI thread.
     */
    public void showPrivacyPolicyDialog(final Callable<?> onDone) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    onDone.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public int getAdHeight() {
        return adHandler.getAdHeight();
    }

    public boolean hasMenuBanner() {
        return recordHandler.hasMenuBanner();
    }

    /**
     * Shows an interstitial if one is ready and allowed.
     */
    public void showAd() {
        adHandler.getAdService().showInterstitial();
    }

    public boolean isAdMobInterReady() {
        return adHandler.getAdService().inerIsLoaded();
    }

    public boolean isRewardedAdIsLoaded() {
        RewardedVideo video = adHandler.getAdService().getCurrentRewardedVideo();
        return video != null && video.isVideoLoaded();
    }

    /**
     * Shows the loaded rewarded video; its results go to the listener set on adHandler.
     */
    public void showVideo() {
        showVideo(true);
    }

    /**
     * fromGame is false when a dialog has set its own listener first; the video is the same.
     */
    public void showVideo(boolean fromGame) {
        if (isRewardedAdIsLoaded()) {
            adHandler.getAdService().getCurrentRewardedVideo().showRewarded();
        }
    }

    public void setAdOpened(boolean adOpened) {
        this.adOpened = adOpened;
    }

    public boolean isInstant() {
        return getPackageManager().isInstantApp();
    }

    /**
     * Adds a press effect: the view shrinks and comes back when touched. The touch is not
     * consumed, so clicks still reach the view's listener.
     */
    public void animateButton(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.startAnimation(AnimationUtil.getAntiBulbAnimation());
                }
                return false;
            }
        });
    }

    /**
     * The size, in sp, that fits the button's text in the size its layout params give it.
     */
    public float getButtonTextSize(TextView button) {
        return getFitTextSize(button) / displayMetrics.scaledDensity;
    }

    /**
     * The size, in sp, that fits the view's text in the size its layout params give it.
     */
    public float getTextSize(TextView view) {
        return getFitTextSize(view) / displayMetrics.scaledDensity;
    }

    /**
     * The largest size, in px, at which the view's text fits in 80% of the width and 60% of the
     * height that its layout params give it, inside the padding.
     */
    public float getFitTextSize(TextView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = (int) ((params.width - view.getPaddingLeft() - view.getPaddingRight()) * 0.8f);
        int height = (int) ((params.height - view.getPaddingTop() - view.getPaddingBottom()) * 0.6f);
        String text = view.getText().toString();
        Paint paint = new Paint(view.getPaint());
        Rect bounds = new Rect();
        float size = 1;
        // No text taller than the region can fit, so the size never passes its height.
        while (size + 1 <= height) {
            paint.setTextSize(size + 1);
            paint.getTextBounds(text, 0, text.length(), bounds);
            if (bounds.width() > width || bounds.height() > height) {
                break;
            }
            size++;
        }
        return size;
    }

    @Override
    public Typeface getDialogFont() {
        return DIALOG_FONT;
    }

    @Override
    public Typeface getFont() {
        return GAME_FONT;
    }

    @Override
    public AdHandler getAdHandler() {
        return adHandler;
    }

    @Override
    public boolean isHintSupported() {
        return false;
    }

    @Override
    public boolean isPopupWithStatisticsSupported() {
        return false;
    }

    @Override
    public boolean isRecordPushSupported() {
        return false;
    }

    @Override
    public boolean isVideoOfferSupported() {
        return false;
    }
}
