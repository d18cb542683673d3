/*
 * Fans every tracking call out to the registered trackers in registration order, so callers report
 * once and each backend gets the same arguments. The library itself registers only DebugTracker,
 * in strict mode.
 */
package com.allatra.commons.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsCore implements AnalyticsTracker {

	private final List<AnalyticsTracker> trackers = new ArrayList<>();

	public void registerTracker(AnalyticsTracker tracker) {
		trackers.add(tracker);
	}

	/**
	 * Builds a fresh map for each call, because trackers such as FlurryTracker add default keys to
	 * the map they receive.
	 */
	public void trackEvent(String eventName) {
		trackEvent(eventName, getDefaultParams());
	}

	@Override
	public void trackEvent(String eventName, Map<String, String> params) {
		// The same map instance goes to each tracker, so keys one tracker adds are seen by the
		// trackers after it.
		for (AnalyticsTracker tracker : trackers) {
			tracker.trackEvent(eventName, params);
		}
	}

	@Override
	public void trackNetworkActivity(String endpoint, int statusCode, String status, long timeMillis, long bytesRead) {
		for (AnalyticsTracker tracker : trackers) {
			tracker.trackNetworkActivity(endpoint, statusCode, status, timeMillis, bytesRead);
		}
	}

	@Override
	public void trackAssertion(String message) {
		for (AnalyticsTracker tracker : trackers) {
			tracker.trackAssertion(message);
		}
	}

	@Override
	public void trackPerformanceData(String key, String value) {
		for (AnalyticsTracker tracker : trackers) {
			tracker.trackPerformanceData(key, value);
		}
	}

	@Override
	public void trackNetworkError(Throwable error, String endpoint) {
		for (AnalyticsTracker tracker : trackers) {
			tracker.trackNetworkError(error, endpoint);
		}
	}

	@Override
	public void trackError(Throwable error, String message) {
		for (AnalyticsTracker tracker : trackers) {
			tracker.trackError(error, message);
		}
	}

	private Map<String, String> getDefaultParams() {
		return new HashMap<>();
	}
}
