/*
 * Flow that wraps a source of (task, response) pairs so that each pair is reported finished before
 * it reaches the downstream collector.
 */
package com.allatra.network

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import com.allatra.network.dto.PostTaskDTO
import okhttp3.ResponseBody
import retrofit2.Response

/*report完成*/
class PostFileMultipartFinishedFlow(private val sourceFlow : Flow<Any?>) : Flow<Pair<PostTaskDTO, Response<ResponseBody>>> {
    /**
     * Collecting twice runs the upstream twice.
     */
    override suspend fun collect(collector: FlowCollector<Pair<PostTaskDTO, Response<ResponseBody>>>) = sourceFlow.collect(PostFileMultipartFinishedCollector(collector, this))
}
