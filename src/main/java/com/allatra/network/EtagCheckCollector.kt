/*
 * Wraps a downstream collector so that each task emitted into it goes through
 * NetworkCore.checkETag, and the result of that call is forwarded instead.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.FlowCollector

internal class EtagCheckCollector(
        private val collector: FlowCollector<GetTaskDTO>
) : FlowCollector<GetTaskDTO> {
    override suspend fun emit(networkTaskDTO: GetTaskDTO) {
        collector.emit(NetworkCore.checkETag(networkTaskDTO))
    }
}
