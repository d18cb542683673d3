/*
 * Fixed names for analytics events and error ids; FlurryTracker uses the assertion, network error
 * and error ids.
 */
package com.allatra.commons.analytics;

public interface Events {

	String onAssertion = "AssertionOccurred";

	String averageDataMerge = "averageDataMerge";
	String averageBatchLoad = "averageBatchLoad";
	String averageBatchDraw = "averageBatchDraw";

	String onNetworkError = "NetworkError";
	String onError = "Error";
}
