/*
 * Shows short text messages as transient, non-interactive PopupWindow overlays on an activity and
 * closes each one after a delay. Every full-argument show method builds a TextView, sizes a window
 * from the activity's current display metrics, shows it at a gravity-based position and posts a
 * DismissPopup to a shared Handler. The short wrappers only pick a preset color, text size and
 * delay before calling a full-argument variant. The variants differ in window size, position,
 * padding, background and animation style. Views are built and windows shown directly, so calls
 * are expected on the activity's UI thread.
 */
package com.obbevel.common.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbevel.common.R;

public class PopupManager {
    /**
     * Dismiss delays in milliseconds for postDelayed: 300 for the plain popup, 1000 for the other
     * presets.
     */
    public static final int POPUP_DISMISS_DELAY = 300;
    public static final int POPUP_DISMISS_DELAY2 = 1000;
    /**
     * Sizes go to setTextSize(int), so they are scaled pixels and grow with the user's font scale.
     */
    public static final int TEXT_SIZE = 22;
    public static final int TEXT_SIZE2 = 26;
    public static final int TEXT_SIZE3 = 28;
    public static final int TEXT_SIZE_GAME_OVER = 36;
    public static final int TEXT_SIZE_LEVEL = 36;
    /**
     * Created when the class loads, so it posts to the Looper of the thread that first touches
     * PopupManager. That thread needs a Looper, and all delayed dismissals run on it.
     */
    private static Handler mHandler = new Handler();
    /**
     * These colors are mutable and read at each call, so reassigning one changes every later popup
     * that uses it.
     */
    public static int POPUP_COLOR = Color.CYAN;
    public static int POPUP_COLOR_GREEN = Color.GREEN;
    public static int POPUP_COLOR_BLUE = Color.BLUE;
    public static int POPUP_COLOR_YELLOW = Color.YELLOW;
    public static int POPUP_COLOR_WHITE = Color.WHITE;
    public static int POPUP_COLOR_RED = Color.RED;
    /**
     * One DisplayMetrics object shared by every call and overwritten by each getMetrics call.
     */
    private static DisplayMetrics displayMetrics = null;

    /**
     * Measured afresh from the activity passed in on every call, so sizes follow a rotation or
     * display change.
     */
    private static DisplayMetrics getMetrics(Activity activity) {
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
        }
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * The game-over, level, plain and numbered presets all end in the six-argument showPopup,
     * which shifts the window 40 px sideways; showPopupAt instead ends in the centered variant
     * with the default typeface.
     */
    public static void showGameOver(Activity act, View view, String text) {
        showPopup(act, view, text, POPUP_COLOR_RED, TEXT_SIZE_LEVEL, POPUP_DISMISS_DELAY2);
    }

    public static void showLevelPopup(Activity act, View view, String text) {
        showPopup(act, view, text, POPUP_COLOR_WHITE, TEXT_SIZE_LEVEL, POPUP_DISMISS_DELAY2);
    }

    public static void showPopup(Activity act, View view, String text) {
        showPopup(act, view, text, POPUP_COLOR, TEXT_SIZE, POPUP_DISMISS_DELAY);
    }

    public static void showPopup2(Activity act, View view, String text) {
        showPopup(act, view, text, POPUP_COLOR_GREEN, TEXT_SIZE2, POPUP_DISMISS_DELAY2);
    }

    public static void showPopup3(Activity act, View view, String text) {
        showPopup(act, view, text, POPUP_COLOR_BLUE, TEXT_SIZE2, POPUP_DISMISS_DELAY2);
    }

    public static void showPopupAt(Activity act, View view, String text) {
        showPopupAt(act, view, text, POPUP_COLOR_GREEN, TEXT_SIZE2, POPUP_DISMISS_DELAY2);
    }

    /**
     * Shows a small white box centered on screen, half the display width wide and a quarter of it
     * high; a 1080 px wide display gives a 540 by 270 px window.
     */
    public static void showPopupAt3(Activity act, View view, String text, int color, int size, int time, Typeface type, int padding) {
        // Returning false means the label never consumes a touch, so taps are not handled by the
        // popup text.
        TextView popupText = new TextView(act) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return false;
            }
        };
        popupText.setText(text);
        popupText.setTextSize(size);
        popupText.setTextColor(color);
        popupText.setTypeface(type);
        popupText.setGravity(Gravity.CENTER);
        popupText.setBackgroundColor(Color.WHITE);
        popupText.setShadowLayer(1f, 0f, 0f, Color.BLACK);
        // An exception while building or showing the window ends the call quietly, and the caller
        // carries on.
        try {
            // Adding a window for an activity that is finishing can fail, so in that case nothing
            // is shown and no dismissal is posted.
            if (!act.isFinishing()) {
                PopupWindow mPopupWindow = new PopupWindow(popupText, getMetrics(act).widthPixels / 2, getMetrics(act).widthPixels / 4, false);
                mPopupWindow.setTouchInterceptor(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                // A non-touchable window lets touches go to the window behind it, so the game
                // keeps receiving input while the popup is up; the interceptor above returns false
                // and adds no handling.
                mPopupWindow.setTouchable(false);
                mPopupWindow.setAnimationStyle(R.style.AnimationPopup);
                mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                DismissPopup dm = new DismissPopup(mPopupWindow);
                // After time milliseconds DismissPopup closes the window; no other reference to it
                // is kept here.
                mHandler.postDelayed(dm, time);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Shows text low in a window that spans the full display height and two thirds of its width,
     * anchored at the top; a 1080 px wide display gives a 720 px wide window.
     */
    public static void showPopupTop(Activity act, View view, String text, int color, int size, int time, Typeface type) {
        TextView popupText = new TextView(act) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return false;
            }
        };
        popupText.setText(text);
        popupText.setTextSize(size);
        popupText.setTextColor(color);
        popupText.setTypeface(type);
        popupText.setGravity(Gravity.BOTTOM);
        // The large top padding and BOTTOM gravity push the text low in the full-height window. A
        // 1920 px high screen gives 1280 px top and 320 px bottom padding.
        popupText.setPadding(0, getMetrics(act).heightPixels * 2 / 3, 0, getMetrics(act).heightPixels / 6);
        popupText.setShadowLayer(3f, 0f, 0f, Color.BLACK);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Side margins are a sixth of the width each, 180 px on a 1080 px display, and are stored
        // in the label's layout params.
        params.setMargins(getMetrics(act).widthPixels / 6, 0, getMetrics(act).widthPixels / 6, 0);
        popupText.setLayoutParams(params);
        try {
            if (!act.isFinishing()) {
                PopupWindow mPopupWindow = new PopupWindow(popupText, (int) (getMetrics(act).widthPixels / 1.5), getMetrics(act).heightPixels, false);
                mPopupWindow.setTouchInterceptor(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                mPopupWindow.setTouchable(false);
                mPopupWindow.setAnimationStyle(R.style.PopupTop);
                mPopupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
                DismissPopup dm = new DismissPopup(mPopupWindow);
                mHandler.postDelayed(dm, time);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Full-screen window with the label at its default gravity, shown 40 px right of the centered
     * position.
     */
    public static void showPopup(Activity act, View view, String text, int color, int size, int time) {
        TextView popupText = new TextView(act) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return false;
            }
        };
        popupText.setText(text);
        popupText.setTextSize(size);
        popupText.setTextColor(color);
        popupText.setShadowLayer(3f, 0f, 0f, Color.BLACK);
        try {
            if (!act.isFinishing()) {
                PopupWindow mPopupWindow = new PopupWindow(popupText, getMetrics(act).widthPixels, getMetrics(act).heightPixels, false);
                mPopupWindow.setTouchInterceptor(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                mPopupWindow.setTouchable(false);
                mPopupWindow.setAnimationStyle(R.style.AnimationPopup);
                mPopupWindow.showAtLocation(view, Gravity.CENTER, 40, 0);
                DismissPopup dm = new DismissPopup(mPopupWindow);
                mHandler.postDelayed(dm, time);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Centered variant with the default typeface and zero padding.
     */
    public static void showPopupAt(Activity act, View view, String text, int color, int size, int time) {
        showPopupAt(act, view, text, color, size, time, Typeface.DEFAULT, 0);
    }

    /**
     * Same full-screen window as the six-argument showPopup, but with centered text gravity, a
     * chosen typeface and no sideways offset.
     */
    public static void showPopupAt(Activity act, View view, String text, int color, int size, int time, Typeface type, int padding) {
        TextView popupText = new TextView(act) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return false;
            }
        };
        popupText.setText(text);
        popupText.setTextSize(size);
        popupText.setTextColor(color);
        popupText.setTypeface(type);
        popupText.setGravity(Gravity.CENTER);
        popupText.setShadowLayer(3f, 0f, 0f, Color.BLACK);
        try {
            if (!act.isFinishing()) {
                PopupWindow mPopupWindow = new PopupWindow(popupText, getMetrics(act).widthPixels, getMetrics(act).heightPixels, false);
                mPopupWindow.setTouchInterceptor(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                mPopupWindow.setTouchable(false);
                mPopupWindow.setAnimationStyle(R.style.AnimationPopup);
                mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                DismissPopup dm = new DismissPopup(mPopupWindow);
                mHandler.postDelayed(dm, time);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Delegates with zero top padding, which leaves the text exactly centered.
     */
    public static void showPopup(Activity act, View view, String text, int color, int size, int time, Typeface type) {
        showPopup(act, view, text, color, size, time, type, 0);
    }


    /**
     * Top padding moves the centered text down by half its value: with 200 px padding the content
     * area starts 200 px lower, so the text centers about 100 px below the middle. This variant
     * also uses the Popup animation style instead of AnimationPopup.
     */
    public static void showPopup(Activity act, View view, String text, int color, int size, int time, Typeface type, int padding) {
        TextView popupText = new TextView(act) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return false;
            }
        };
        popupText.setText(text);
        popupText.setTextSize(size);
        popupText.setTextColor(color);
        popupText.setTypeface(type);
        popupText.setPadding(0, padding, 0, 0);
        popupText.setGravity(Gravity.CENTER);
        popupText.setShadowLayer(3f, 0f, 0f, Color.BLACK);
        try {
            if (!act.isFinishing()) {
                PopupWindow mPopupWindow = new PopupWindow(popupText, getMetrics(act).widthPixels, getMetrics(act).heightPixels, false);
                mPopupWindow.setTouchInterceptor(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                mPopupWindow.setTouchable(false);
                mPopupWindow.setAnimationStyle(R.style.Popup);
                mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                DismissPopup dm = new DismissPopup(mPopupWindow);
                mHandler.postDelayed(dm, time);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Runnable posted by every full-argument show method to close its window once the delay ends.
     */
    public static class DismissPopup implements Runnable {
        PopupWindow pw;

        public DismissPopup(PopupWindow w) {
            pw = w;
        }

        @Override
        public void run() {
            // A null window is ignored, and an exception from dismiss is printed rather than
            // thrown to the Handler's thread.
            if (pw != null) {
                try {
                    pw.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
