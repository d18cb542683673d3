/*
 * Flow stage that sends each upstream task as a multipart POST to url, and leaves the work for
 * each item to PostFileMultipartPostCollector.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.Response

/*真实发起multipart网络请求*/
class PostFileMultipartPostFlow(private val sourceFlow : Flow<Any?>, val url : String) : Flow<Pair<PostTaskDTO, Response<ResponseBody>>> {
    /**
     * The collector reads url through outer.
     */
    override suspend fun collect(collector: FlowCollector<Pair<PostTaskDTO, Response<ResponseBody>>>) = sourceFlow.collect(PostFileMultipartPostCollector(collector, this))
}
