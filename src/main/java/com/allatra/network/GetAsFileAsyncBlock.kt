/*
 * Downloads url into the file cache through NetworkCore.getAsFile, then switches to the main
 * dispatcher and passes the cached file's path to onSuccess.
 */
package com.allatra.network

import com.allatra.filecache.CacheUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GetAsFileAsyncBlock(
        private val url: String,
        private val skipCached: Boolean,
        private val headers: Map<String, String>?,
        private val displayFileName: String?,
        private val retries: Long,
        private val onProgress: (Long, Long) -> Unit,
        private val onSuccess: (String) -> Unit
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // A null headers map becomes an empty one, so getAsFile always receives a non-null map.
        val headersMap = headers ?: mutableMapOf() // nonnull
        NetworkCore.getAsFile(url, skipCached, headersMap, displayFileName, retries, onProgress)
        withContext(Dispatchers.Main) {
            onSuccess.invoke(CacheUtils.getFilePathIfExist(url)!!) // nonnull because we are 100% sure this file had been downloaded
        }
    }
}
