/*
 * Unpacks each upstream pair of a task and its Retrofit raw response, then emits the task that
 * NetworkCore.checkResponseAndSaveBody returns.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.Response

class PostFlowResponseCollector<in T>(
    private val downstream: FlowCollector<PostTaskDTO>,
    private val owner: PostFlowResponseFlow<T>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {

        // Because of erasure, only the Pair type is checked here; wrong element types fail later,
        // at the call below.
        @Suppress("UNCHECKED_CAST")
        val pair = value as Pair<PostTaskDTO, Response<ResponseBody>>
        downstream.emit(NetworkCore.checkResponseAndSaveBody(pair.first, pair.second))
    }
}
