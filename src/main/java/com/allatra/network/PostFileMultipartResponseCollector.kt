/*
 * Conversion step: drops the task from each (task, response) pair and emits only the ResponseDTO
 * built from the HTTP response.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import com.allatra.network.dto.ResponseDTO
import com.allatra.network.dto.createFromResponse
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.Response

class PostFileMultipartResponseCollector(private val collector : FlowCollector<ResponseDTO>, private val outer : PostFileMultipartResponseFlow) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The generic cast is unchecked past Pair, and only second is used below.
        val validValue = value as Pair<PostTaskDTO, Response<ResponseBody>>
        val result = createFromResponse(validValue.second)
        collector.emit(result)
    }
}
