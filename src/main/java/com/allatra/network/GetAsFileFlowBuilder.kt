package com.allatra.network

import com.allatra.filecache.CacheUtils
import com.allatra.network.dto.GetTaskDTO
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.retry

internal class GetAsFileFlowBuilder(
        private val retries: Long,
        private val headers: Map<String, String>,
        private val url: String,
        private val onProgress: (Long, Long) -> Unit
) {
    suspend operator fun invoke(dto: GetTaskDTO): Flow<File> {
        // Each attempt re-runs the whole chain from flowOf(dto), rebuilding headers, cache lookup
        // and task; the partial file stays for the next attempt's resumed request, and catch
        // removes it once the retries are spent.
        val requestHeaders = headers.toMutableMap()
        val connected = ResponseCheckFlow(StreamingConnectionFlow(
                ReportWillConnectFlow(CheckProgressHeaderFlow(flowOf(dto), requestHeaders)), url, requestHeaders))
        return ReportFinishedFlow(SaveStreamFlow(EtagCheckFlow(connected), onProgress))
                .retry(retries) { ShouldRetry(dto)(it) }
                .catch { e -> RemoveFileOnError(dto)(this, e) }
                .map { CacheUtils.requireFileByHash(it.fileName!!) }
    }
}
