package com.allatra.driver;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * README's start command: starts the program from the launcher (or the declared activity that the system
 * property "start" names, with the JSON object of "extras" as its intent's extras, after the string preferences of
 * "prefs"), prints the view tree, then reads lines from standard input and plays the script's part ("tree" prints
 * the view tree again). "METHOD [JSON]" is a call on "PlatformApis" as the
 * Dart app makes it; "BRIDGE.METHOD [NUMBER ...] [JSON]" a page script's call to the WebView's
 * interface. Each answer, the events that have come, and every evaluated script are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartConsole {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartConsole.class);
        result.getFailures().forEach(failure -> System.out.println("failed: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String prefs = System.getProperty("prefs");
        if (prefs != null) {
            // The app's own preferences as a try sets them first, e.g. the learning server's hosts.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
            for (Map.Entry<String, JsonElement> pref : JsonParser.parseString(prefs).getAsJsonObject().entrySet()) {
                editor.putString(pref.getKey(), pref.getValue().getAsString());
            }
            editor.commit();
        }
        String start = System.getProperty("start");
        AppDriver driver = start == null ? AppDriver.launcher() : AppDriver.declared(start, System.getProperty("extras"));
        System.out.println(driver.viewTree());
        for (AppDriver next; (next = driver.startedScreen()) != null; driver = next) System.out.println(next.viewTree());
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // the input ended
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            // Time passes as on a device while the console waits for the next line.
            String line = lines.poll();
            if (line == null) {
                driver.idle(50);
                continue;
            }
            if (line == END) break;
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("tree")) {
                System.out.println(driver.viewTree());
                continue;
            }
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? null : line.substring(space + 1).trim();
            int dot = name.indexOf('.');
            if (dot > 0) {
                // Leading numbers are the page's first arguments; the rest of the line is the JSON.
                List<Object> arguments = new ArrayList<>();
                while (rest != null && rest.matches("-?\\d+(\\s.*)?")) {
                    String[] parts = rest.split("\\s+", 2);
                    arguments.add(parts[0]);
                    rest = parts.length > 1 ? parts[1] : null;
                }
                arguments.add(rest);
                System.out.println("returned: " + driver.callPage(name.substring(0, dot), name.substring(dot + 1), arguments.toArray()));
                for (String script; (script = driver.nextScript()) != null; ) System.out.println("script: " + script);
            } else {
                System.out.println("answer: " + driver.callDart(name, rest).await());
            }
            for (String event : driver.eventsNow()) System.out.println("event: " + event);
            for (AppDriver next; (next = driver.startedScreen()) != null; driver = next) System.out.println(next.viewTree());
        }
    }

    private static final String END = new String("end of input");
}
