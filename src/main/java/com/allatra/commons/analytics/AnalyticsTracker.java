/*
 * Backend contract for analytics: events with string parameters, network timing and failures,
 * assertions, errors and performance values, which AnalyticsCore forwards unchanged.
 */
package com.allatra.commons.analytics;

import java.util.Map;

public interface AnalyticsTracker {
	void trackEvent(String name, Map<String, String> params);

	void trackNetworkActivity(String endpoint, int statusCode, String status, long timeMillis, long bytesRead);

	void trackAssertion(String message);

	void trackPerformanceData(String op, String value);

	void trackNetworkError(Throwable error, String url);

	void trackError(Throwable error, String message);
}
