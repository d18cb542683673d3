/*
 * Keeps one process-wide instance that owns a BatchStorage, an EventCore and a LibUIFlow, created
 * by init from a Context whose display metrics are only logged. Every static accessor goes through
 * get, which asserts that the instance exists, so init must run first. A ValueObserver carries the
 * current ScreenManager: registering expects no value to be set, and unregistering expects one, so
 * the two calls must alternate.
 */
package com.allatra.libui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.commons.utils.valueobserver.OneTimeValueObserver;
import com.allatra.commons.utils.valueobserver.ValueObserver;
import com.allatra.ui.events.EventCore;
import com.allatra.libui.flow.LibUIFlow;
import com.allatra.ui.screenmanager.ScreenManager;
import com.allatra.ui.storage.batch.BatchStorage;

import timber.log.Timber;

public class LibUICore {

    /**
     * The instance holds no Context reference; the constructor reads display metrics from it and
     * discards it.
     */
    @SuppressLint("StaticFieldLeak")
    private static LibUICore INSTANCE;

    private final BatchStorage batchStorage;

    private final EventCore eventCore;

    private final LibUIFlow flow;

    /**
     * The field is never reassigned; only its value changes, so every caller of
     * getScreenManagerObserver shares this one observer.
     */
    private ValueObserver<ScreenManager> screenManagerObserver = new OneTimeValueObserver<>();

    private LibUICore(Context context) {
        batchStorage = new BatchStorage();
        eventCore = new EventCore();
        flow = new LibUIFlow();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Timber.d("Lib UI initialised.");
        Timber.d("initialization with density=%s dpi=%s xdpi=%s ydpi=%s",
            metrics.density, metrics.densityDpi, metrics.xdpi, metrics.ydpi
        );
    }

    /**
     * Returns without creating anything whenever Assertions.assertNull reports true for the
     * current instance.
     */
    public static void init(Context context) {
        if (Assertions.assertNull(INSTANCE)) {
            return;
        }

        INSTANCE = new LibUICore(context);
    }

    /**
     * Each public static accessor depends on this check, so any call before init trips the
     * assertion.
     */
    private static LibUICore get() {
        Assertions.assertNonNull(INSTANCE);
        return INSTANCE;
    }

    public static BatchStorage getBatchStorage() {
        return get().batchStorage;
    }

    public static EventCore getEventCore() {
        return get().eventCore;
    }

    public static LibUIFlow getFlow() {
        return get().flow;
    }

    public static ValueObserver<ScreenManager> getScreenManagerObserver() {
        return get().screenManagerObserver;
    }

    /**
     * Asserts that no manager is already held before storing the new one in the shared observer.
     */
    public static void registerScreenManager(ScreenManager screenManager) {
        Assertions.assertNull(get().screenManagerObserver.getValue());
        get().screenManagerObserver.setValue(screenManager);
    }

    /**
     * Clears the observer by setting null, after asserting that a manager was registered.
     */
    public static void unregisterScreenManager() {
        Assertions.assertNonNull(get().screenManagerObserver.getValue());
        get().screenManagerObserver.setValue(null);
    }
}
