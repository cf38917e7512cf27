// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.Logger): keeps the log level it is set. See README.
package com.google.android.gms.analytics;

public class Logger {

    private int logLevel;

    Logger() {
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
