/*
 * Casts each upstream value to PostTaskDTO and emits whatever NetworkCore.reportLoaded returns for
 * it. Values of other types throw ClassCastException.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.FlowCollector

class PostFlowReportLoadedCollector<in T>(
    private val downstream: FlowCollector<PostTaskDTO>,
    private val owner: PostFlowReportLoadedFlow<T>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {

        downstream.emit(NetworkCore.reportLoaded(value as PostTaskDTO))
    }
}
