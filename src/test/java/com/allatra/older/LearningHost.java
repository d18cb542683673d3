package com.allatra.older;

import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import servers.LearningServer;

/** The local learning server on this machine, with the app's prefs pointed at it, as tries point them. */
class LearningHost {
    final LearningServer server;
    final String url;

    LearningHost() throws IOException {
        server = new LearningServer(0);
        url = "http://127.0.0.1:" + server.getPort();
        prefs().edit().putString("locationApiHost", url).putString("location", url).commit();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0);
    }

    /** A request of the test's own, as another client of the server would make it. */
    String get(String pathAndQuery) throws IOException {
        try (InputStream in = new URL(url + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds (ten seconds at most), as the screens' tasks end. */
    static boolean idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    void stop() {
        server.stop();
    }
}
