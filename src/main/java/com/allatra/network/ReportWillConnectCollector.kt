/*
 * Hands each task to NetworkCore.reportOnWillConnect before it goes on, and emits the task that
 * call returns, so downstream sees the reported version.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.FlowCollector

internal class ReportWillConnectCollector(

    private val collector: FlowCollector<GetTaskDTO>,

    @Suppress("UNUSED_PARAMETER") private val outer: ReportWillConnectFlow

) : FlowCollector<GetTaskDTO> {

    override suspend fun emit(value: GetTaskDTO) {
        val dto = NetworkCore.reportOnWillConnect(dto = value)
        collector.emit(dto)
    }
}
