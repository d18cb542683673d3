/*
 * A pipeline stage that collects its upstream again on every collect call and routes each task
 * through a ReportFinishedCollector before it reaches downstream.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ReportFinishedFlow(private val upstream: Flow<GetTaskDTO>) : Flow<GetTaskDTO> {
    override suspend fun collect(collector: FlowCollector<GetTaskDTO>) {
        upstream.collect(ReportFinishedCollector(collector))
    }
}
