package com.allatra.payments.line;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.allatra.commons.LibCommonsCore;
import com.allatra.helper.Utils;

/**
 * Sends LINE Pay's payment request to the learning server and hands its JSON answer, or the
 * error, to the listener on the main thread.
 */
public class LINEPayHelper {

    public static void request(final String url, final Utils.NetworkResultListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> Utils.getDataFromURL(LibCommonsCore.getGlobalContext(), url, new Utils.NetworkResultListener() {
            @Override
            public void onProgressChanged(int readSize) {
            }

            @Override
            public void onDataLoaded(Context context, String response) {
                main.post(() -> listener.onDataLoaded(context, response));
            }

            @Override
            public void onError(int errorType, long readSize) {
                main.post(() -> listener.onError(errorType, readSize));
            }
        })).start();
    }
}
