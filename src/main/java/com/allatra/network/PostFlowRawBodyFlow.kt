/*
 * Wraps an upstream flow so that each collection passes every value through
 * PostFlowRawBodyCollector before it reaches the caller's collector.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PostFlowRawBodyFlow<in T>(private val upstream: Flow<T>) : Flow<PostTaskDTO> {

    override suspend fun collect(collector: FlowCollector<PostTaskDTO>) {
        upstream.collect(PostFlowRawBodyCollector(collector, this))
    }
}
