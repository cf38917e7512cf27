package com.obbevel.paxman.masters;

import android.os.SystemClock;
import android.util.Log;

/**
 * Counts drawn frames and logs the frame rate once a second.
 */
public class FpsCounter {

    private static final String TAG = "FpsCounter";

    private long startTime = SystemClock.uptimeMillis();
    private int frames = 0;

    public void logFrame() {
        frames++;
        long now = SystemClock.uptimeMillis();
        if (now - startTime >= 1000) {
            Log.d(TAG, "fps: " + frames * 1000 / (now - startTime));
            startTime = now;
            frames = 0;
        }
    }
}
