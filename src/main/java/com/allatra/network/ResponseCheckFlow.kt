/*
 * Narrows a flow of task/response pairs back to a flow of tasks. Each collection drives the
 * upstream through a ResponseCheckCollector, which performs the check-and-save step per pair.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.Response

internal class ResponseCheckFlow(private val upstream: Flow<Pair<GetTaskDTO, Response<ResponseBody>>>) :
        Flow<GetTaskDTO> {
    override suspend fun collect(collector: FlowCollector<GetTaskDTO>) {
        upstream.collect(ResponseCheckCollector(collector))
    }
}
