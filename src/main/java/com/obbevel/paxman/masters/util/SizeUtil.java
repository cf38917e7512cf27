/*
 * Derives layout sizes in pixels from the screen metrics and the ad height given once to
 * initInstance, which must run before getInstance. Most sizes are fractions of the screen width
 * using integer division. The usable height is the screen height minus the ad height.
 */
package com.obbevel.paxman.masters.util;

import android.util.DisplayMetrics;

public class SizeUtil {
    static SizeUtil INSTANCE;
    private DisplayMetrics metrics;
    private int adSize;

    private SizeUtil(DisplayMetrics metrics, int adSize) {
        this.metrics = metrics;
        this.adSize = adSize;
    }

    private int getFullHeight() {
        return metrics.heightPixels - adSize;
    }

    public static SizeUtil getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("Data provider not instanciated. Call initInstance from your main activity.");
        }
        return INSTANCE;
    }

    public static void initInstance(DisplayMetrics metrics, int adSize) {
        INSTANCE = new SizeUtil(metrics, adSize);
    }

    /**
     * With width 1080, height 1200, no ad and no extra height, bHeight is 1200-154=1046, which is
     * below the width, so the padding is (1080-1046)/2=17; on a taller screen bHeight exceeds the
     * width and the padding is 0.
     */
    public int getBoardPaddingX(int additionalHeight) {
        int boardPadding;
        int bHeight = metrics.heightPixels - additionalHeight - adSize - metrics.widthPixels / 7;
        int bWidth = metrics.widthPixels;
        if (bHeight > bWidth) {
            boardPadding = 0;
        } else {
            boardPadding = (bWidth - bHeight) / 2;
        }
        return boardPadding;
    }

    /**
     * Centers a width-sized square board vertically: with height 1920, ad 100, extra 200 and width
     * 1080, the spare 540 pixels give a padding of 270.
     */
    public int getBoardPaddingY(int additionalHeight) {
        int boardPadding;
        int bHeight = metrics.heightPixels;
        int bWidth = metrics.widthPixels;
        if (bHeight - additionalHeight - adSize - bWidth > 0) {
            boardPadding = (bHeight - additionalHeight - adSize - bWidth) / 2;
        } else {
            boardPadding = 0;
        }
        return boardPadding;
    }

    public int getButtonHeight() {
        // Capped at 60: a 350-pixel-wide screen gives 50, so the padding below is 12 and the
        // vertical padding 16, while wider screens get 15 and 20.
        return metrics.widthPixels / 7 > 60 ? 60 : metrics.widthPixels / 7;
    }

    public int getButtonPadding() {
        return this.getButtonHeight() >= 60 ? 15 : this.getButtonHeight() / 4;
    }

    public int getButtonPaddingVert() {
        return this.getButtonHeight() >= 60 ? 20 : this.getButtonHeight() / 3;
    }

    public int getButtonWidth() {
        // 1080/2.2 is about 490.9 and is capped to 200; below the cap, the int cast truncates the
        // fraction.
        double width = metrics.widthPixels / 2.2;
        return (int) (width > 200 ? 200 : width);
    }

    public int getCellWidth()
    {
        return metrics.widthPixels/7;
    }

    public int getHeaderBarButHeight()
    {
        // With width 1080, height 1920 and ad 100, the bar height is 1820/6=303 and the button
        // height is 303-2*27=249.
        return getHeaderBarHeight()-getMenuNavButTopBottom()*2;
    }

    public int getHeaderBarButWidth()
    {
        return getMenuHeaderButWidth()-getMenuNavButLeftRight()*2;
    }

    public int getHeaderBarHeight()
    {
        return getFullHeight()/6;
    }


    public int getHeaderButHeightOnLevel() {
        return metrics.widthPixels / 7;
    }

    public int getHeaderButWidthOnLevel() {
        return metrics.widthPixels / 7;
    }

    public int getLevelsMenuButHeight()
    {
        return getLevelsMenuHeight()/7;
    }

    public int getLevelsMenuButWidth()
    {
        return metrics.widthPixels/7;
    }

    public int getLevelsMenuHeight()
    {
        return metrics.widthPixels;
    }

    public int getLevelsMenuHorSpace() {
        // Evaluated left to right in integers: 1080*2=2160, then /7=308, then /6=51.
        return metrics.widthPixels*2/7/6;
    }

    public int getLevelsMenuVertSpace()
    {
        return getLevelsMenuHeight()*2/7/6;
    }

    public int getMenuHeaderButHeight()
    {
        return 0*metrics.widthPixels/5;
    }

    //button on header menu
    public int getMenuHeaderButWidth()
    {
        return metrics.widthPixels/5;
    }

    public int getMenuNavButLeftRight()
    {
        return metrics.widthPixels/30;
    }

    public int getMenuNavButTopBottom()
    {
        return metrics.widthPixels/40;
    }


    public int getNavBarHeight()
    {
        return (getFullHeight()-getLevelsMenuHeight())/2;
    }

    public int getScreenWidth()
    {
        return metrics.widthPixels;
    }

    public int getUnlimRightPadding()
    {
        return metrics.widthPixels/25;
    }

    public int getUnlimTopPadding()
    {
        return metrics.heightPixels/60;
    }
}
