// Stand-in for the AppLovin MAX SDK (com.applovin.sdk.AppLovinCmpService): the consent flow shows nothing and completes on the main thread. See README.
package com.applovin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AppLovinCmpService {

    AppLovinCmpService() {
    }

    /**
     * Completes without an error, after the caller returns.
     */
    public void showCmpForExistingUser(Activity activity, final OnCompletedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(null);
            }
        });
    }

    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }
}
