// Stand-in for the AppLovin MAX SDK: what its interstitial and rewarded ads share (package-private). Plain, no
// network; loads on the main thread, showAd gives displayed (with a zero revenue report), then the subclass's own
// step, then hidden. See README.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

abstract class StandInFullscreenAd<L extends MaxAdListener> {

    final Handler handler = new Handler(Looper.getMainLooper());
    final MaxAd ad;
    L listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    StandInFullscreenAd(String adUnitId) {
        ad = new StandInMaxAd(adUnitId);
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * A loaded ad is used up by showing it; one that is not ready fails to display.
     */
    public void showAd() {
        if (!ready) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onAdDisplayFailed(ad, new StandInMaxError(StandInMaxError.FULLSCREEN_AD_NOT_READY));
                }
            });
            return;
        }
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdDisplayed(ad);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            }
        });
        onShown();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdHidden(ad);
            }
        });
    }

    /**
     * Posts what the ad does between being displayed and being hidden.
     */
    abstract void onShown();

    /**
     * Drops the ad and every callback not yet delivered.
     */
    public void destroy() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }
}
