// Part of the stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads): the error given when a full-screen ad is shown before it is ready. See README.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxError;

class StandInMaxError implements MaxError {

    /** The MAX code for showing a full-screen ad that is not ready. */
    static final int FULLSCREEN_AD_NOT_READY = -24;

    private final int code;

    StandInMaxError(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
