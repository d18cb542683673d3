/*
 * Turns each incoming task into a task/response pair by calling
 * NetworkCore.establishStreamingConnection with the url and headers held by the owning
 * StreamingConnectionFlow, then emits that pair.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.Response

internal class StreamingConnectionCollector(
        private val collector: FlowCollector<Pair<GetTaskDTO, Response<ResponseBody>>>,
        private val outer: StreamingConnectionFlow
) : FlowCollector<GetTaskDTO> {
    override suspend fun emit(networkTaskDTO: GetTaskDTO) {
        collector.emit(NetworkCore.establishStreamingConnection(outer.url, outer.headers, networkTaskDTO))
    }
}
