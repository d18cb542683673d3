/*
 * Emits the NetworkCore.saveStreamToFile result for each upstream task. The progress callback is
 * read from the owning SaveStreamFlow on every emit.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.FlowCollector

internal class SaveStreamCollector(
    private val collector: FlowCollector<GetTaskDTO>,
    private val outer: SaveStreamFlow
) : FlowCollector<GetTaskDTO> {
    override suspend fun emit(networkTaskDTO: GetTaskDTO) {
        collector.emit(NetworkCore.saveStreamToFile(networkTaskDTO, outer.onProgress))
    }
}
