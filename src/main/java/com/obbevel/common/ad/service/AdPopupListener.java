package com.obbevel.common.ad.service;

/**
 * Handed in by the game: told whether the banner was shown (true) or not (false).
 */
public interface AdPopupListener {

    void closePopup(boolean adShown);
}
