/*
 * Final multipart step: each upstream request/response pair is passed to
 * NetworkCore.reportFinished and then sent on downstream unchanged.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.Response

class PostFileMultipartFinishedCollector(private val collector : FlowCollector<Pair<PostTaskDTO, Response<ResponseBody>>>, private val outer : PostFileMultipartFinishedFlow) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The cast only checks Pair at runtime, so a wrong element type fails when it is first
        // used.
        val validValue = value as Pair<PostTaskDTO, Response<ResponseBody>>
        NetworkCore.reportFinished(validValue.first)
        // Reporting runs before emit, so it has already happened even if downstream throws.
        collector.emit(validValue)
    }

}
