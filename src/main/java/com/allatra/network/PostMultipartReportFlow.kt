/*
 * Converts a flow of POST tasks into a flow of NetworkTaskDTO by reporting each task finished as
 * it is collected.
 */
package com.allatra.network

import com.allatra.network.dto.NetworkTaskDTO
import com.allatra.network.dto.PostTaskDTO

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow step: reports the task as finished.
 */
class PostMultipartReportFlow(
    private val source: Flow<PostTaskDTO>
) : Flow<NetworkTaskDTO> {
    override suspend fun collect(collector: FlowCollector<NetworkTaskDTO>) {
        // Nothing is reported until a downstream collector starts collecting this flow.
        source.collect(PostMultipartReportCollector(collector, this))
    }
}
