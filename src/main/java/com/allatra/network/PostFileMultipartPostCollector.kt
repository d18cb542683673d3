/*
 * Turns each upstream task into a multipart request on outer.url and emits the resulting
 * task/response pair.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.Response

class PostFileMultipartPostCollector(private val collector : FlowCollector<Pair<PostTaskDTO, Response<ResponseBody>>>, private val outer : PostFileMultipartPostFlow) : FlowCollector<Any?> {
    /**
     * The request call finishes before anything is emitted, and a value that is not a PostTaskDTO
     * throws ClassCastException here.
     */
    override suspend fun emit(value: Any?) = collector.emit(NetworkCore.makeMultipartPost(value as PostTaskDTO, outer.url))
}
