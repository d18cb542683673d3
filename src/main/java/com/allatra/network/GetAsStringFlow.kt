/*
 * Builds a flow that emits a URL's body as text, read from the file cache when NetworkCore reports
 * a cached copy for this task, otherwise fetched over the network.
 */
package com.allatra.network

import com.allatra.filecache.CacheUtils
import com.allatra.network.dto.GetTaskDTO
import com.allatra.network.dto.saveRawBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.retry

internal fun getAsStringFlow(
    dto: GetTaskDTO,
    skipCached: Boolean,
    url: String,
    retries: Long?,
    headers: Map<String, String>
): Flow<String> =
    if (NetworkCore.isFileInCache(skipCached, dto)) {
        GetAsStringFileTextFlow(flowOf(CacheUtils.requireFile(url)))
    } else {
        // Steps run in order: report connect, GET, check response, retry (once when retries is
        // null) while the predicate allows, save the raw body, report loaded, cache, report
        // finished.
        ResponseCheckFlow(ReportWillConnectFlow(flowOf(dto)).map { NetworkCore.makeSimpleGet(it, url, headers) })
            .retry(retries ?: 1, GetAsStringRetryPredicate(dto))
            .map { it.saveRawBody() }
            .map { NetworkCore.reportLoaded(it) }
            .map {
                // Caching comes before reportFinished, so the file is already written when
                // completion is reported.
                CacheUtils.saveToCache(url, it.rawBody)
                it
            }
            .map(NetworkCore::reportFinished)
            .map { it.rawBody }
    }
