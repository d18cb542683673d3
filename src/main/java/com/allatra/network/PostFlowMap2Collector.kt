package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.Response

/*网络请求second step*/
class PostFlowMap2Collector(private val collector : FlowCollector<Pair<PostTaskDTO, Response<ResponseBody>>>, private val outer : PostFlowMap2) : FlowCollector<Any?> {
    /**
     * One post per upstream task; upstream waits until this emit returns.
     */
    override suspend fun emit(value: Any?) {
        collector.emit(NetworkCore.makeSimplePost(value as PostTaskDTO, outer.url, outer.headers))
    }
}
