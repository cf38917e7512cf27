// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads.MaxAdView): a real View, no network; a load shows a plain
// placeholder (a solid colour with the word "AD") and calls back on the main thread; auto refresh reloads it. See README.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends RelativeLayout {

    private static final long REFRESH_MILLIS = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MaxAd ad;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private TextView placeholder;
    private boolean loaded;
    private boolean autoRefresh = true;
    private boolean destroyed;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        ad = new StandInMaxAd(adUnitId);
    }

    public void setExtraParameter(String key, String value) {
        // Stored but never read in this stub, unlike the MAX SDK, which applies extra parameters
        // to its ad requests.
        extraParameters.put(key, value);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Shows the placeholder, then tells the listener it loaded and the revenue listener of the
     * impression; with auto refresh on, the next load follows after REFRESH_MILLIS.
     */
    public void loadAd() {
        // Every load succeeds after one main-thread hop, whereas the MAX SDK requests an ad over
        // the network and can call onAdLoadFailed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                showPlaceholder();
                loaded = true;
                if (listener != null) listener.onAdLoaded(ad);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
                scheduleRefresh();
            }
        });
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        scheduleRefresh();
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        handler.removeCallbacks(refresh);
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
        placeholder = null;
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(refresh);
        if (autoRefresh && loaded && !destroyed) {
            handler.postDelayed(refresh, REFRESH_MILLIS);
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
                if (listener != null) listener.onAdClicked(ad);
            }
        });
        addView(placeholder, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
