// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): a real View, no network; a load shows a plain
// placeholder (a solid colour with the word "AD") of the ad size's height and calls back on the main thread. See README.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private TextView placeholder;
    private boolean paused;
    private boolean loadWaiting;

    private final Runnable deliverLoad = new Runnable() {
        @Override
        public void run() {
            showPlaceholder();
            if (adListener != null) adListener.onAdLoaded();
        }
    };

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * While paused, the load waits for resume.
     */
    public void loadAd(AdRequest request) {
        if (paused) {
            loadWaiting = true;
        } else {
            handler.post(deliverLoad);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (loadWaiting) {
            loadWaiting = false;
            handler.post(deliverLoad);
        }
    }

    private void showPlaceholder() {
        if (placeholder != null) return;
        placeholder = new TextView(getContext());
        placeholder.setText("AD");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) adListener.onAdClicked();
            }
        });
        addView(placeholder, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(getContext())));
    }
}
