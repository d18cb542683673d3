/*
 * Turns a flow of values into a flow of (PostTaskDTO, response) pairs: each collect collects the
 * source again, through a PostFlowSimplePostCollector that wraps the downstream collector.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.Response

class PostFlowSimplePostFlow(private val sourceFlow : Flow<Any?>, val url : String, val headers: Map<String, String>) : Flow<Pair<PostTaskDTO, Response<ResponseBody>>> {
    /**
     * The collector receives this flow itself, so url and headers reach it through these
     * properties.
     */
    override suspend fun collect(collector: FlowCollector<Pair<PostTaskDTO, Response<ResponseBody>>>) = sourceFlow.collect(PostFlowSimplePostCollector(collector, this))
}
