/*
 * Fetches the URL as a string through NetworkCore and passes the result to onSuccess.
 */
package com.allatra.network

internal suspend fun getAsStringAsyncBody(
    url: String,
    skipCached: Boolean,
    headers: Map<String, String>,
    retries: Long,
    onSuccess: (String) -> Unit
) {
    onSuccess(NetworkCore.getAsString(url, skipCached, headers, retries))
}
