package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/*网络请求first step*/
class PostFlowMap1(private val sourceFlow : Flow<Any?>) : Flow<PostTaskDTO> {
    /**
     * First stage: each task is reported before any request stage sees it.
     */
    override suspend fun collect(collector: FlowCollector<PostTaskDTO>) = sourceFlow.collect(PostFlowMap1Collector(collector, this))
}
