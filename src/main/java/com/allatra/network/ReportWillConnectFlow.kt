/*
 * Wraps a task flow so each collection creates a new ReportWillConnectCollector, which reports
 * every item before the downstream collector receives it.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ReportWillConnectFlow(

    private val source: Flow<GetTaskDTO>

) : Flow<GetTaskDTO> {

    override suspend fun collect(collector: FlowCollector<GetTaskDTO>) {
        source.collect(ReportWillConnectCollector(collector, this))
    }
}
