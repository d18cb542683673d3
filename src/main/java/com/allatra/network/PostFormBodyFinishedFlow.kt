/*
 * Wraps an upstream flow so that each collection routes values through
 * PostFormBodyFinishedCollector, which hands NetworkCore.reportFinished results to the caller.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PostFormBodyFinishedFlow<in T>(private val upstream: Flow<T>) : Flow<PostTaskDTO> {

    override suspend fun collect(collector: FlowCollector<PostTaskDTO>) {
        upstream.collect(PostFormBodyFinishedCollector(collector, this))
    }
}
