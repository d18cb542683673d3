/*
 * Process-wide holder for the shared services. init builds one instance from the Application, the
 * app defaults and a strict flag, and every static getter reaches that instance through get().
 * init must therefore run before any getter, including the ones other classes call indirectly,
 * such as getGlobalContext and getDefaults. The strict flag turns on Timber debug logging, debug
 * assertion handling, Retrofit debug mode and the DebugTracker.
 */
package com.allatra.commons;

import android.app.Application;
import android.content.Context;

import com.allatra.commons.analytics.AnalyticsCore;
import com.allatra.commons.analytics.DebugTracker;
import com.allatra.commons.audio.AudioCore;
import com.allatra.commons.jsengine.JSEngineCore;
import com.allatra.commons.retrofit.RetrofitUtils;
import com.allatra.commons.statistics.PerformanceStatistics;
import com.allatra.commons.utils.assertions.AssertionTracker;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.commons.utils.assertions.DebugAssertionHandler;
import com.allatra.commons.utils.permissions.PermissionsCore;

import timber.log.Timber;

public class LibCommonsCore {

	private final DynamicApi dynamicApi;

	private static LibCommonsCore INSTANCE;

	/**
	 * Holds the Application, so the static instance does not pin an Activity.
	 */
	private final Context globalContext;
	private final CommonDefaults defaults;

	private final JSEngineCore jsEngineCore;
	private final PermissionsCore permissionsCore;
	private final PerformanceStatistics performanceCore;
	private final AnalyticsCore analyticsCore;
	private final AudioCore audioCore;

	public static void init(Application app, CommonDefaults defaults, boolean strictMode) {
		// Runs on every init call, before the instance check.
		Assertions.addAssertionHandler(new AssertionTracker());

		//Enable debugging only for strict mode
		if (strictMode) {
			// Planted before the constructor runs, so its "initialised" log line is printed.
			Timber.plant(new Timber.DebugTree());
			Assertions.addAssertionHandler(new DebugAssertionHandler());
		}

		// Guards against replacing an existing instance; construction only follows when this check
		// returns false.
		if (Assertions.assertNull(INSTANCE)) {
			return;
		}

		INSTANCE = new LibCommonsCore(app, defaults, strictMode);
	}

	private LibCommonsCore(Application app, CommonDefaults defaults, boolean debug) {
		this.defaults = defaults;
		globalContext = app;

		dynamicApi = RetrofitUtils.createDynamicApi(debug);

		jsEngineCore = new JSEngineCore();
		permissionsCore = new PermissionsCore();
		performanceCore = new PerformanceStatistics();
		analyticsCore = new AnalyticsCore();
		audioCore = new AudioCore();

		// Only strict mode gets the log-only tracker; other trackers can be added through
		// getAnalyticsCore().
		if (debug) {
			analyticsCore.registerTracker(new DebugTracker());
		}

		Timber.d("Lib commons initialised.");
	}

	private static LibCommonsCore get() {
		Assertions.assertNonNull(INSTANCE);
		return INSTANCE;
	}

	public static Context getGlobalContext() {
		return get().globalContext;
	}

	public static CommonDefaults getDefaults() {
		return get().defaults;
	}

	public static JSEngineCore getJSEngineCore() {
		return get().jsEngineCore;
	}

	public static PermissionsCore getPermissionsCore() {
		return get().permissionsCore;
	}

	public static PerformanceStatistics getPerformanceCore() {
		return get().performanceCore;
	}

	public static AnalyticsCore getAnalyticsCore() {
		return get().analyticsCore;
	}

	public static AudioCore getAudioCore() {
		return get().audioCore;
	}

	public static DynamicApi getDynamicApi() {
		return get().dynamicApi;
	}
}
