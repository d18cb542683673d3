/*
 * Acts as a watchdog for one URLConnection. start schedules a check on the main looper after the
 * given number of milliseconds, and stop cancels it. If the check fires before stop, it forcibly
 * disconnects an HTTP connection.
 */
package com.allatra.commons.utils.network;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URLConnection;

import timber.log.Timber;

/**
 * Проверка таймаута сетевых запросов
 */
public class CheckNetworkOperationTimeoutTask {

    private Handler handler;
    private URLConnection connection;
    private boolean bStopped;

    public CheckNetworkOperationTimeoutTask(URLConnection conn) {
        handler = new Handler(Looper.getMainLooper());
        bStopped = false;
        connection = conn;
    }

    public void start(int time) {
        // Removing any pending check first means repeated start calls re-arm a single timer
        // instead of stacking several checks.
        handler.removeCallbacks(check);
        bStopped = false;
        handler.postDelayed(check, time);
    }

    public void stop() {
        bStopped = true;
        handler.removeCallbacks(check);
    }

    private Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!bStopped) {
                Timber.tag("Allatra").d("Network operation from " + connection.getURL() + " exceeded execution time");
                // Only an HttpURLConnection is disconnected here; any other connection type just
                // gets the log lines.
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
                Timber.tag("Allatra").d("Connection was closed forcibly");
            }
        }
    };
}
