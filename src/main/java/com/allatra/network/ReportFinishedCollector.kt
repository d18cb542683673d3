/*
 * For each task it receives, forwards to the wrapped collector whatever NetworkCore.reportFinished
 * returns, rather than the original task.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.FlowCollector

internal class ReportFinishedCollector(
        private val collector: FlowCollector<GetTaskDTO>
) : FlowCollector<GetTaskDTO> {
    override suspend fun emit(networkTaskDTO: GetTaskDTO) {
        collector.emit(NetworkCore.reportFinished(networkTaskDTO))
    }
}
