/*
 * Runtime checks that never throw for a failed condition: they pass a formatted message to the
 * registered handlers and hand the failure back as a boolean. Every assert method funnels into
 * check, which calls fail only when the condition did not hold. fail formats the message once and
 * gives it to each handler in the order they were added. The handler list is static and shared by
 * all threads. With no handler registered, a failed check still returns true but reports nothing.
 */
package com.allatra.commons.utils.assertions;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Checks that report a failure to every registered {@link AssertHandler}. Each check returns true
 * when it failed, so a caller can write {@code if (Assertions.assertNonNull(x)) return;}.
 */
public final class Assertions {

    /**
     * Copy-on-write, so fail iterates over a snapshot: a handler added during a report, or from
     * another thread, neither disturbs the loop nor receives that report.
     */
    private static final List<AssertHandler> handlers = new CopyOnWriteArrayList<>();

    private Assertions() {
    }

    public static void addAssertionHandler(AssertHandler handler) {
        // Duplicates are not filtered; a handler added twice receives every message twice.
        handlers.add(handler);
    }

    public static boolean assertNonNull(Object value) {
        return assertNonNull(value, "Value must not be null!");
    }

    public static boolean assertNonNull(Object value, String format, Object... args) {
        return check(value != null, format, args);
    }

    public static boolean assertNull(Object value) {
        // The value is also the format argument, so the message names what was found, e.g. "Value
        // must be null, but is 5!".
        return assertNull(value, "Value must be null, but is %s!", value);
    }

    public static boolean assertNull(Object value, String format, Object... args) {
        return check(value == null, format, args);
    }

    public static boolean assertTrue(boolean condition) {
        return assertTrue(condition, "Condition must be true!");
    }

    public static boolean assertTrue(boolean condition, String format, Object... args) {
        return check(condition, format, args);
    }

    public static boolean assertFalse(boolean condition) {
        return assertFalse(condition, "Condition must be false!");
    }

    public static boolean assertFalse(boolean condition, String format, Object... args) {
        return check(!condition, format, args);
    }

    public static boolean assertInstanceOf(Object value, Class<?> type) {
        // type.getName() is evaluated before the check runs, so a null type throws
        // NullPointerException instead of being reported.
        return assertInstanceOf(value, type, "%s is not an instance of %s!", value, type.getName());
    }

    public static boolean assertInstanceOf(Object value, Class<?> type, String format, Object... args) {
        // isInstance is false for null, so a null value always fails this check.
        return check(type.isInstance(value), format, args);
    }

    public static boolean assertEquals(Object actual, Object expected) {
        return assertEquals(actual, expected, "%s is not equal to %s!", actual, expected);
    }

    public static boolean assertEquals(Object actual, Object expected, String format, Object... args) {
        // Null-aware equality: two nulls pass, a null actual against a non-null expected fails,
        // otherwise actual.equals decides.
        return check(actual == null ? expected == null : actual.equals(expected), format, args);
    }

    public static boolean assertEqualInts(int actual, int expected) {
        return assertEqualInts(actual, expected, "%d is not equal to %d!", actual, expected);
    }

    public static boolean assertEqualInts(int actual, int expected, String format, Object... args) {
        return check(actual == expected, format, args);
    }

    public static boolean assertAtLeast(int actual, int minimum) {
        return assertAtLeast(actual, minimum, "%d is less than %d!", actual, minimum);
    }

    public static boolean assertAtLeast(int actual, int minimum, String format, Object... args) {
        return check(actual >= minimum, format, args);
    }

    public static boolean assertMainThread() {
        // The thread name is read eagerly, even when the check passes.
        return check(isMainThread(), "Must be called on the main thread, not on %s!", Thread.currentThread().getName());
    }

    public static boolean assertBackgroundThread() {
        return check(!isMainThread(), "Must not be called on the main thread!");
    }

    public static void fail(String format, Object... args) {
        String message = format(format, args);
        for (AssertHandler handler : handlers) {
            handler.onAssert(message);
        }
    }

    public static void fail(Throwable exception, String format, Object... args) {
        String message = format(format, args);
        for (AssertHandler handler : handlers) {
            handler.onAssert(exception, message);
        }
    }

    /**
     * Returns the inverse of passed, so callers get true exactly when a failure was reported.
     */
    private static boolean check(boolean passed, String format, Object... args) {
        if (!passed) fail(format, args);
        return !passed;
    }

    private static boolean isMainThread() {
        // Compares this thread's looper with the main one; a thread without a looper gets null and
        // so counts as a background thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static String format(String format, Object... args) {
        // Without args the text is used verbatim, so a literal % such as "50% done" is never run
        // through String.format; with args, String.format applies and its exceptions reach the
        // caller.
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
