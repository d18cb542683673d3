/*
 * First request step: passes each upstream task through NetworkCore.reportOnWillConnect and emits
 * whatever that call returns.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.FlowCollector

class PostFlowWillConnectCollector(private val collector : FlowCollector<PostTaskDTO>, private val outer : PostFlowWillConnectFlow) : FlowCollector<Any?> {
    /**
     * The cast fails for values that are not a PostTaskDTO.
     */
    override suspend fun emit(value: Any?) = collector.emit(NetworkCore.reportOnWillConnect(value as PostTaskDTO))
}
