/*
 * Holds one lazily built pair of executors: a three-thread pool for blocking network work, and an
 * executor that posts tasks to the main looper.
 */
package com.obbevel.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared executors: a pool for network work and the main (UI) thread.
 */
public class AppExecutors {

    private static AppExecutors INSTANCE;

    private final ExecutorService networkIO;
    private final Executor mainThread;

    private AppExecutors() {
        // At most three background tasks run at once; any further ones wait in the pool's queue.
        networkIO = Executors.newFixedThreadPool(3);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainThread = new Executor() {
            @Override
            public void execute(Runnable command) {
                // Runs the task later on the main thread, in the order the tasks were posted.
                mainHandler.post(command);
            }
        };
    }

    public static synchronized AppExecutors getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppExecutors();
        }
        return INSTANCE;
    }

    public ExecutorService networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
