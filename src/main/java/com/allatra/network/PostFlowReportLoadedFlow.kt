/*
 * Wraps an upstream flow so that each collection routes values through
 * PostFlowReportLoadedCollector, which hands NetworkCore.reportLoaded results to the caller.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PostFlowReportLoadedFlow<in T>(private val upstream: Flow<T>) : Flow<PostTaskDTO> {

    override suspend fun collect(collector: FlowCollector<PostTaskDTO>) {
        upstream.collect(PostFlowReportLoadedCollector(collector, this))
    }
}
