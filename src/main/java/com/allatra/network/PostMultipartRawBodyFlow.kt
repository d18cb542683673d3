/*
 * Turns a flow of network tasks into a flow of their raw response bodies, one string per task, in
 * upstream order.
 */
package com.allatra.network

import com.allatra.network.dto.NetworkTaskDTO

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow step: extracts raw response body from [NetworkTaskDTO].
 */
class PostMultipartRawBodyFlow(private val source: Flow<NetworkTaskDTO>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(PostMultipartRawBodyCollector(collector, this))
    }
}
