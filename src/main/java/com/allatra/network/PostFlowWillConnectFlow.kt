/*
 * Flow for the first request step, which wraps each downstream collector so every task goes
 * through NetworkCore.reportOnWillConnect.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/*网络请求first step*/
class PostFlowWillConnectFlow(private val sourceFlow : Flow<Any?>) : Flow<PostTaskDTO> {
    override suspend fun collect(collector: FlowCollector<PostTaskDTO>) = sourceFlow.collect(PostFlowWillConnectCollector(collector, this))
}
