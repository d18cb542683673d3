/*
 * Wraps an upstream flow of task/response pairs so that each collection passes them through
 * PostFlowResponseCollector, which emits checked tasks.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PostFlowResponseFlow<in T>(private val upstream: Flow<T>) : Flow<PostTaskDTO> {

    override suspend fun collect(collector: FlowCollector<PostTaskDTO>) {
        upstream.collect(PostFlowResponseCollector(collector, this))
    }
}
