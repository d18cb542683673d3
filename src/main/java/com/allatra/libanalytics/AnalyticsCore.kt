/*
 * Fans every analytics call out to each registered tracker in registration order, and keeps a map
 * of default parameters. Events sent without their own parameters get a fresh copy of these
 * defaults. setupDefaults replaces the defaults, and addDefaults merges them into another map.
 */
package com.allatra.libanalytics

object AnalyticsCore : AnalyticsTracker {
    private val trackers = ArrayList<AnalyticsTracker>()
    private val defaults = HashMap<String, String>()

    /**
     * The list does not reject duplicates, so a tracker registered twice receives each call twice.
     */
    fun registerTracker(tracker: AnalyticsTracker) {
        trackers.add(tracker)
    }

    fun trackEvent(event: String) {
        trackEvent(event, defaultParams)
    }

    override fun trackEvent(event: String, params: Map<String, String?>) {
        trackers.forEach { it.trackEvent(event, params) }
    }

    override fun trackNetworkActivity(url: String, responseCode: Int, responseMessage: String, time: Long, bytesRead: Long) {
        trackers.forEach { it.trackNetworkActivity(url, responseCode, responseMessage, time, bytesRead) }
    }

    override fun trackAssertion(message: String, fileName: String) {
        trackers.forEach { it.trackAssertion(message, fileName) }
    }

    override fun trackNetworkError(th: Throwable, message: String) {
        trackers.forEach { it.trackNetworkError(th, message) }
    }

    override fun trackError(th: Throwable, message: String) {
        trackers.forEach { it.trackError(th, message) }
    }

    fun setupDefaults(params: Map<String, String>) {
        with(defaults) {
            clear()
            putAll(params)
        }
    }

    /**
     * Defaults win on key clashes: with params a=1 and defaults a=2, params ends up holding a=2.
     */
    fun addDefaults(params: MutableMap<String, String>) {
        params.putAll(defaults)
    }

    private val defaultParams: Map<String, String>
        get() = HashMap(defaults)
}
