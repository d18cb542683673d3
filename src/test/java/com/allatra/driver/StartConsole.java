package com.allatra.driver;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * README's start command: starts the program from the launcher, prints the view tree, then reads lines
 * from standard input and plays the script's part. "METHOD [JSON]" is a call on "PlatformApis" as the
 * Dart app makes it; "BRIDGE.METHOD [JSON]" a page script's call to the WebView's interface. Each
 * answer, event and evaluated script is printed.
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
        AppDriver driver = AppDriver.launcher();
        System.out.println(driver.viewTree());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String json = space < 0 ? null : line.substring(space + 1).trim();
            int dot = name.indexOf('.');
            if (dot > 0) {
                System.out.println("returned: " + driver.callPage(name.substring(0, dot), name.substring(dot + 1), json));
                for (String script; (script = driver.nextScript()) != null; ) System.out.println("script: " + script);
            } else {
                System.out.println("answer: " + driver.call(name, json));
            }
            for (String event; (event = pollEvent(driver)) != null; ) System.out.println("event: " + event);
        }
    }

    private static String pollEvent(AppDriver driver) {
        return driver.nextEventNow();
    }
}
