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
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * README's start command: starts the program from the launcher (or the declared activity that the system
 * property "start" names, with the JSON object of "extras" as its intent's extras and "action" as its action,
 * after the string preferences of "prefs"), prints the view tree, then reads lines from standard input and plays
 * the script's and the user's part ("tree" prints the view tree again). "METHOD [JSON]" is a call on
 * "PlatformApis" as the Dart app makes it; "BRIDGE.METHOD [WORD ...] [JSON]" a page script's call to the
 * interface of the top screen's WebView that has it; "click NAME", "type NAME TEXT" and "back" a tap, typing and
 * the back key. Each answer, the events that have come, every evaluated script and each toast are printed, and
 * the tree again when the top screen or an open dialog changes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartConsole {
    /** The screens as Android stacks them, the top first. */
    private final Deque<AppDriver> screens = new ArrayDeque<>();
    private Object shown;
    private int toasts;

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
        screens.push(start == null ? AppDriver.launcher() : AppDriver.declared(start, System.getProperty("extras"), System.getProperty("action")));
        report();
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
        for (String line; !screens.isEmpty(); ) {
            // Time passes as on a device while the console waits for the next line.
            if ((line = lines.poll()) == null) {
                screens.peek().idle(50);
                report();
                continue;
            }
            // The app's work of the last line has a second more before the run ends with the input.
            if (line == END) screens.peek().idle(1_000);
            else if (!line.isBlank()) play(screens.peek(), line.trim());
            // A turned screen is laid out again: its tree is printed.
            if (line.trim().equals("rotate")) shown = null;
            report();
            if (screens.isEmpty()) break;
            for (String script : screens.peek().scriptsNow()) System.out.println("script: " + script);
            for (String event : screens.peek().eventsNow()) System.out.println("event: " + event);
            if (line == END) break;
        }
    }

    private static void play(AppDriver driver, String line) throws Exception {
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? null : line.substring(space + 1).trim();
        int dot = name.indexOf('.');
        if (line.equals("tree")) {
            System.out.println(driver.viewTree());
        } else if (line.equals("back")) {
            driver.back();
        } else if (line.equals("rotate")) {
            System.out.println(driver.rotate());
        } else if (name.equals("click") && rest != null) {
            System.out.println(driver.click(rest));
        } else if (name.equals("type") && rest != null) {
            String[] field = rest.split("\\s+", 2);
            System.out.println(driver.type(field[0], field.length > 1 ? field[1] : ""));
        } else if (dot > 0) {
            // The words before the JSON (all of them without one) are the page's first arguments, as it passes them.
            List<Object> arguments = new ArrayList<>();
            while (rest != null && !rest.startsWith("{") && !rest.startsWith("[")) {
                String[] parts = rest.split("\\s+", 2);
                arguments.add(parts[0]);
                rest = parts.length > 1 ? parts[1] : null;
            }
            arguments.add(rest);
            System.out.println("returned: " + driver.callPage(name.substring(0, dot), name.substring(dot + 1), arguments.toArray()));
            // What comes in the next 3 s is printed now; a stream that goes on is printed after the next line.
            long until = System.currentTimeMillis() + 3_000;
            for (String script; System.currentTimeMillis() < until && (script = driver.nextScript()) != null; ) {
                System.out.println("script: " + script);
            }
        } else {
            System.out.println("answer: " + driver.callDart(name, rest).await());
        }
    }

    /**
     * Prints the toasts that have shown, follows the screens that the app started or finished, as Android brings
     * them to the top or back, and prints the tree when the top screen or its open dialogs changed.
     */
    private void report() throws Exception {
        if (toasts < ShadowToast.shownToastCount()) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
        while (!screens.isEmpty()) {
            for (AppDriver next; (next = screens.peek().startedScreen()) != null; ) screens.push(next);
            // A screen below the top that finished (one that started the next and closed) just goes.
            AppDriver top = screens.pop();
            for (AppDriver below : new ArrayList<>(screens)) {
                if (below.controller.get().isFinishing() && screens.remove(below)) below.controller.destroy();
            }
            if (!top.controller.get().isFinishing()) {
                screens.push(top);
                break;
            }
            System.out.println("closed " + top.controller.get().getClass().getSimpleName());
            top.finishInto(screens.peek());
        }
        if (screens.isEmpty()) {
            System.out.println("no screen is left");
            return;
        }
        List<Object> now = new ArrayList<>(screens.peek().dialogs());
        now.add(screens.peek());
        if (!now.equals(shown)) System.out.println(screens.peek().viewTree());
        shown = now;
    }

    private static final String END = new String("end of input");
}
