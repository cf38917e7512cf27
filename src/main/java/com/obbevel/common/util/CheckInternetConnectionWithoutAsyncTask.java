/*
 * Checks connectivity through ConnectivityManager without blocking the caller: the query runs on
 * the shared network pool, and the answer is posted to the callback on the main thread.
 */
package com.obbevel.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the device's network state off the main thread and answers on the main thread.
 */
public class CheckInternetConnectionWithoutAsyncTask {

    private final Context context;
    private final AppExecutors appExecutors;

    public CheckInternetConnectionWithoutAsyncTask(Context context, AppExecutors appExecutors) {
        this.context = context;
        this.appExecutors = appExecutors;
    }

    public void checkInternetConnection(final OnlineCallback callback) {
        appExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // The result is kept in a final local so that the main-thread task can read it.
                final boolean isInternetAvailable = isConnected();
                appExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(isInternetAvailable);
                    }
                });
            }
        });
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the device is reported as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only an active network that is already connected counts; one that is still connecting
        // gives false.
        return info != null && info.isConnected();
    }
}
