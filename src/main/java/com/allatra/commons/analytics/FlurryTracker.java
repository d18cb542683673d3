/*
 * Sends tracking calls to Flurry. Events and network requests are logged as events with string
 * parameters, while assertions and errors go to Flurry's error reporting. Subclasses add shared
 * parameters through addDefaults. The constructor reads the Flurry key from LibCommonsCore, so the
 * tracker must be created after init.
 */
package com.allatra.commons.analytics;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.allatra.commons.LibCommonsCore;

import java.util.HashMap;
import java.util.Map;

public class FlurryTracker implements AnalyticsTracker {

	public FlurryTracker(Application context, boolean logEnabled) {
		String key = LibCommonsCore.getDefaults().getFlurryApiKey();
		// With no key the agent is not built, but the tracking methods still call FlurryAgent.
		if (TextUtils.isEmpty(key)) {
			return;
		}

		new FlurryAgent.Builder()
				.withCaptureUncaughtExceptions(false)
				.withLogEnabled(logEnabled)
				.withLogLevel(Log.DEBUG)
				.build(context, key);
	}

	@Override
	public void trackEvent(String name, Map<String, String> params) {
		addDefaults(params);
		FlurryAgent.logEvent(name, params);
	}

	@Override
	public void trackNetworkActivity(String endpoint, int statusCode, String status, long timeMillis, long bytesRead) {
		Map<String, String> params = new HashMap<>();
		// Defaults go in first, so the fixed keys below replace any default of the same name.
		// Numbers become strings, so 404 becomes "404".
		addDefaults(params);
		params.put("url", endpoint);
		params.put("responseCode", String.valueOf(statusCode));
		params.put("responseMessage", status);
		params.put("time", String.valueOf(timeMillis));
		params.put("bytes", String.valueOf(bytesRead));
		FlurryAgent.logEvent("NetworkRequest", params);
	}

	@Override
	public void trackAssertion(String message) {
		// There is no throwable here, so the string overload gets an empty error class.
		FlurryAgent.onError(Events.onAssertion, message, "");
	}

	@Override
	public void trackPerformanceData(String op, String value) {
		//ignored
	}

	@Override
	public void trackNetworkError(Throwable error, String endpoint) {
		FlurryAgent.onError(Events.onNetworkError, endpoint, error);
	}

	@Override
	public void trackError(Throwable error, String message) {
		FlurryAgent.onError(Events.onError, message, error);
	}

	/**
	 * Called on the caller's map before logging, so that map must be mutable when a subclass adds
	 * keys.
	 */
	protected void addDefaults(Map<String, String> params) {
		//Optionally override
	}
}
