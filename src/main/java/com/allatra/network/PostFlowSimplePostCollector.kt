/*
 * Second step of the plain request chain: posts each task to outer.url with outer.headers and
 * emits the task/response pair.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.Response

/*网络请求second step*/
class PostFlowSimplePostCollector(private val collector : FlowCollector<Pair<PostTaskDTO, Response<ResponseBody>>>, private val outer : PostFlowSimplePostFlow) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Every item uses the owning flow's url and headers.
        collector.emit(NetworkCore.makeSimplePost(value as PostTaskDTO, outer.url, outer.headers))
    }
}
