/*
 * Fetches a number from a URL without blocking the UI: the GET runs on the shared network pool,
 * and the parsed value comes back on the main thread through the subclass's onResponseReceived.
 */
package com.obbevel.common.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * GETs the URL off the main thread and hands the number in the reply to onResponseReceived on the
 * main thread; 0 when the request or the parse fails.
 */
public abstract class CallServiceWithoutAsyncTask {

    private final String url;

    public CallServiceWithoutAsyncTask(String url) {
        this.url = url;
    }

    public abstract void onResponseReceived(Long response);

    public void doSomeTaskAsync() {
        final AppExecutors appExecutors = AppExecutors.getInstance();
        appExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                final Long response = callService();
                appExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        onResponseReceived(response);
                    }
                });
            }
        });
    }

    private Long callService() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream is = connection.getInputStream();
            try {
                // The \A delimiter makes next() return the whole body at once; an empty body
                // becomes an empty string, which parseLong rejects, giving 0.
                Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A");
                String body = scanner.hasNext() ? scanner.next() : "";
                // Whitespace around the number is trimmed first, so a reply of "42\n" yields 42.
                return Long.parseLong(body.trim());
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed connection, an HTTP error status raised by getInputStream and a non-numeric
            // reply all end here as 0, so a real 0 cannot be told apart from a failure.
            return 0L;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
