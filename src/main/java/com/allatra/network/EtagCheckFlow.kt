/*
 * A cold pipeline stage: each call to collect collects the upstream again through an
 * EtagCheckCollector, so downstream receives NetworkCore.checkETag results.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EtagCheckFlow(private val upstream: Flow<GetTaskDTO>) : Flow<GetTaskDTO> {
    override suspend fun collect(collector: FlowCollector<GetTaskDTO>) {
        upstream.collect(EtagCheckCollector(collector))
    }
}
