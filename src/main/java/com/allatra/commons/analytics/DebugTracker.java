/*
 * Tracker that only writes each call to Timber at debug level. Its output appears only once a
 * Timber tree is planted, as LibCommonsCore does in strict mode.
 */
package com.allatra.commons.analytics;

import java.util.Map;

import timber.log.Timber;

public class DebugTracker implements AnalyticsTracker {
	@Override
	public void trackEvent(String name, Map<String, String> params) {
		Timber.d("trackEvent(%s, %s)", name, params);
	}

	@Override
	public void trackNetworkActivity(String endpoint, int statusCode, String status, long timeMillis, long bytesRead) {
		// Example: ("/api", 200, "OK", 120, 512) logs "trackNetworkActivity(/api, 200 : OK in
		// 120MS for 512B)".
		Timber.d("trackNetworkActivity(%s, %s : %s in %sMS for %sB)", endpoint, statusCode, status, timeMillis,
				 bytesRead);
	}

	@Override
	public void trackAssertion(String message) {
		Timber.d("trackAssertion(%s)", message);
	}

	@Override
	public void trackPerformanceData(String op, String value) {
		Timber.d("trackPerformanceData(%s %s)", op, value);
	}

	@Override
	public void trackNetworkError(Throwable error, String endpoint) {
		// Only the endpoint is logged, not the throwable.
		Timber.d("trackNetworkError(%s)", endpoint);
	}

	@Override
	public void trackError(Throwable error, String message) {
		Timber.d("trackAssertion(%s)", message);
	}
}
