package com.allatra.payments.line;

import android.os.Handler;
import android.os.Looper;

import com.allatra.helper.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends LINE Pay's payment request to the learning server and hands its JSON answer, or the HTTP
 * error, to the listener on the main thread.
 */
public class LINEPayHelper {

    public static void request(final String url, final Utils.NetworkResultListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    main.post(() -> listener.onError(code, 0));
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int read; (read = in.read(buffer)) > 0; ) body.write(buffer, 0, read);
                }
                String text = body.toString("UTF-8");
                main.post(() -> listener.onDataLoaded(null, text));
            } catch (IOException e) {
                main.post(() -> listener.onError(0, 0));
            }
        }).start();
    }
}
