/*
 * Static helpers that build layout parameters for dialog views, with every size and margin taken
 * as a fraction of the screen width in pixels. Each call creates and returns a new params object,
 * and the class keeps no state, so the methods can be called in any order. Heights are also
 * derived from width, so a view keeps its shape as the screen width changes, whatever the screen
 * height. The WRAP_CONTENT sizes passed to each constructor are then overwritten by explicit pixel
 * values.
 */
package com.obbevel.common.dialogs;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class DialogSettings {

    public static LinearLayout.LayoutParams setOneDialogParams(DisplayMetrics displayMetrics) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The integer division runs before the 1.15f scale, so the remainder is dropped first. For
        // widthPixels 1080, 1080 / 4 = 270, and 270 * 1.15 = 310.5, which truncates to 310 per
        // side. The top and bottom margins are 1080 / 50 = 21, scaled to 24.
        params.leftMargin = (int) (displayMetrics.widthPixels / 4 * 1.15f);
        params.rightMargin = (int) (displayMetrics.widthPixels / 4 * 1.15f);
        params.bottomMargin = (int) (displayMetrics.widthPixels / 50 * 1.15f);
        params.topMargin = (int) (displayMetrics.widthPixels / 50 * 1.15f);
        // Here the factor is the double 1.2 rather than 1.15f. For 1080 this gives 1080 / 3 = 360
        // and 360 * 1.2 = 432. The height is 108 * 1.15 = 124.2, truncated to 124.
        params.width = (int) (displayMetrics.widthPixels / 3 * 1.2);
        params.height = (int) (displayMetrics.widthPixels / 10 * 1.15f);
        return params;
    }

    public static LinearLayout.LayoutParams setTwoDialogParamsMenu(DisplayMetrics displayMetrics) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only a left margin is set, so the right edge sits flush against whatever follows. For
        // 1080 the left margin is 135 * 1.15 = 155, the vertical margins are 9 * 1.15 = 10, and
        // the view is 310 by 177.
        params.leftMargin = (int) (displayMetrics.widthPixels / 8 * 1.15f);
        params.bottomMargin = (int) (displayMetrics.widthPixels / 120 * 1.15f);
        params.topMargin = (int) (displayMetrics.widthPixels / 120 * 1.15f);
        params.width = (int) (displayMetrics.widthPixels / 4 * 1.15f);
        params.height = (int) (displayMetrics.widthPixels / 7 * 1.15f);
        return params;
    }

    public static LinearLayout.LayoutParams setOneDialogParamsMenuLeft(DisplayMetrics displayMetrics) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // This method sets only the right margin, and the Right variant below sets only the left
        // margin. The two are otherwise identical. The Center variant sets both margins.
        params.rightMargin = (int) (displayMetrics.widthPixels / 120 * 1.15f);
        params.bottomMargin = (int) (displayMetrics.widthPixels / 120 * 1.15f);
        params.topMargin = (int) (displayMetrics.widthPixels / 120 * 1.15f);
        params.width = (int) (displayMetrics.widthPixels / 3 * 1.2);
        params.height = (int) (displayMetrics.widthPixels / 10 * 1.15f);
        return params;
    }

    public static LinearLayout.LayoutParams setOneDialogParamsMenuRight(DisplayMetrics displayMetrics) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (displayMetrics.widthPixels / 120 * 1.15f);
        params.bottomMargin = (int) (displayMetrics.widthPixels / 120 * 1.15f);
        params.topMargin = (int) (displayMetrics.widthPixels / 120 * 1.15f);
        params.width = (int) (displayMetrics.widthPixels / 3 * 1.2);
        params.height = (int) (displayMetrics.widthPixels / 10 * 1.15f);
        return params;
    }

    public static LinearLayout.LayoutParams setOneDialogParamsMenuCenter(DisplayMetrics displayMetrics) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (displayMetrics.widthPixels / 120 * 1.15f);
        params.rightMargin = (int) (displayMetrics.widthPixels / 120 * 1.15f);
        params.bottomMargin = (int) (displayMetrics.widthPixels / 120 * 1.15f);
        params.topMargin = (int) (displayMetrics.widthPixels / 120 * 1.15f);
        params.width = (int) (displayMetrics.widthPixels / 3 * 1.2);
        params.height = (int) (displayMetrics.widthPixels / 10 * 1.15f);
        return params;
    }

    public static LinearLayout.LayoutParams setTwoDialogParamsMenuLeft(DisplayMetrics displayMetrics) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // For widthPixels 1080 the side margin is 1080 / 58 = 18, scaled to 20. The width and
        // height use the same formula, giving a square 155 by 155 view.
        params.rightMargin = (int) (displayMetrics.widthPixels / 58 * 1.15f);
        params.bottomMargin = (int) (displayMetrics.widthPixels / 120 * 1.15f);
        params.topMargin = (int) (displayMetrics.widthPixels / 120 * 1.15f);
        params.width = (int) (displayMetrics.widthPixels / 8 * 1.15f);
        params.height = (int) (displayMetrics.widthPixels / 8 * 1.15f);
        return params;
    }

    public static LinearLayout.LayoutParams setTwoDialogParamsMenuRight(DisplayMetrics displayMetrics) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (displayMetrics.widthPixels / 58 * 1.15f);
        params.bottomMargin = (int) (displayMetrics.widthPixels / 120 * 1.15f);
        params.topMargin = (int) (displayMetrics.widthPixels / 120 * 1.15f);
        params.width = (int) (displayMetrics.widthPixels / 8 * 1.15f);
        params.height = (int) (displayMetrics.widthPixels / 8 * 1.15f);
        return params;
    }

    public static LinearLayout.LayoutParams setMainDialogParams(DisplayMetrics displayMetrics) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // No margins are set, and plain integer division is used with no scale factor. For 1080
        // this gives a 360 by 135 view.
        params.width = displayMetrics.widthPixels / 3;
        params.height = displayMetrics.widthPixels / 8;
        params.gravity = Gravity.CENTER_VERTICAL;
        return params;
    }

    public static LinearLayout.LayoutParams setNewDialogParams(DisplayMetrics displayMetrics) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // For widthPixels 1080, the side margins are 18, the top and bottom margins are 15, and
        // the view is 360 by 108.
        params.leftMargin = displayMetrics.widthPixels / 60;
        params.rightMargin = displayMetrics.widthPixels / 60;
        params.bottomMargin = displayMetrics.widthPixels / 70;
        params.topMargin = displayMetrics.widthPixels / 70;
        params.width = displayMetrics.widthPixels / 3;
        params.height = displayMetrics.widthPixels / 10;
        return params;
    }

    public static LinearLayout.LayoutParams setRewardVideoParams(DisplayMetrics displayMetrics) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = displayMetrics.widthPixels / 30;
        params.rightMargin = displayMetrics.widthPixels / 30;
        params.bottomMargin = displayMetrics.widthPixels / 50;
        params.topMargin = displayMetrics.widthPixels / 50;
        // The division is by a double, so the width is truncated only once. For 1080, 1080 / 3.7 =
        // 291.9, which becomes 291.
        params.width = (int) (displayMetrics.widthPixels / 3.7);
        params.height = displayMetrics.widthPixels / 10;
        params.gravity = Gravity.CENTER_VERTICAL;
        return params;
    }

    public static LinearLayout.LayoutParams setDialogParams(DisplayMetrics displayMetrics, boolean twoButtons) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = displayMetrics.widthPixels / 60;
        params.rightMargin = displayMetrics.widthPixels / 60;
        params.bottomMargin = displayMetrics.widthPixels / 100;
        params.topMargin = displayMetrics.widthPixels / 100;
        params.height = displayMetrics.widthPixels / 10;
        // The two-button case is narrower so that a pair fits in one row. For 1080 a view is 270
        // wide with two buttons and 1080 / 3.3 = 327 wide otherwise. Both cases share margins of
        // 18 at the sides and 10 above and below.
        if (twoButtons) {
            params.width = displayMetrics.widthPixels / 4;
        } else {
            params.width = (int) (displayMetrics.widthPixels / 3.3);
        }
        params.gravity = Gravity.CENTER_VERTICAL;
        return params;
    }

    public static RelativeLayout.LayoutParams setDialogRelativeParams(DisplayMetrics displayMetrics) {
        // The MATCH_PARENT height given here does not survive, because the height assignment below
        // replaces it. For 1080 the result is 360 by 77 with 21 on every side.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = displayMetrics.widthPixels / 50;
        params.rightMargin = displayMetrics.widthPixels / 50;
        params.bottomMargin = displayMetrics.widthPixels / 50;
        params.topMargin = displayMetrics.widthPixels / 50;
        params.width = displayMetrics.widthPixels / 3;
        params.height = displayMetrics.widthPixels / 14;
        return params;
    }

    public static RelativeLayout.LayoutParams setThreeButtonsParams(DisplayMetrics displayMetrics, int space, int button) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The left offset is a count of spacer widths plus a count of button widths, each
        // truncated to an int before it is multiplied. For 1080 a spacer is 1080 / 9.818, which is
        // 110, and a button is 1080 / 5.14, which is 210. So space 1 and button 1 give 110 + 210 =
        // 320. The button width below uses the same 210 step, so a button index of k moves the
        // view past k earlier buttons.
        params.leftMargin = (int) (displayMetrics.widthPixels / 9.818) * space + (int) (displayMetrics.widthPixels / 5.14) * button;
        params.bottomMargin = displayMetrics.widthPixels / 50;
        params.topMargin = displayMetrics.widthPixels / 36;
        params.width = (int) (displayMetrics.widthPixels / 5.14);
        // The height is larger than the width, so each of these views is taller than it is wide.
        // For 1080 the view is 210 by 305, with a top margin of 30 and a bottom margin of 21.
        params.height = (int) (displayMetrics.widthPixels / 3.54);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }
}
