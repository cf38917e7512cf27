package com.obbevel.common;

import android.content.Context;
import android.graphics.Typeface;

import com.obbevel.common.ad.AdHandler;

/**
 * What the library asks of the game's activity. getContext must return the activity itself,
 * since dialogs cast it to ObbevelActivity.
 */
public interface ICommonHandler {

    Context getContext();

    Typeface getDialogFont();

    Typeface getFont();

    AdHandler getAdHandler();

    /**
     * The four flags pick the optional rows of the settings dialog.
     */
    boolean isHintSupported();

    boolean isPopupWithStatisticsSupported();

    boolean isRecordPushSupported();

    boolean isVideoOfferSupported();

    void showRecords(String scoreType, boolean forClassic);

    void showRecords(String scoreType, boolean forClassic, boolean newDialog);

    /**
     * Starts the game: true restarts, false continues.
     */
    void start(boolean isRestart);
}
