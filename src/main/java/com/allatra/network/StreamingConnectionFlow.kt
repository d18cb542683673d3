/*
 * Widens a flow of tasks into task/response pairs. On every collect, it collects upstream through
 * a StreamingConnectionCollector, which opens one connection per task using this flow's url and
 * headers. Its output type is exactly what ResponseCheckFlow consumes.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.Response

internal class StreamingConnectionFlow(
        private val upstream: Flow<GetTaskDTO>,
        val url: String,
        val headers: Map<String, String>
) : Flow<Pair<GetTaskDTO, Response<ResponseBody>>> {
    override suspend fun collect(collector: FlowCollector<Pair<GetTaskDTO, Response<ResponseBody>>>) {
        upstream.collect(StreamingConnectionCollector(collector, this))
    }
}
