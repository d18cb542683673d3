/*
 * A stage that saves each task's stream to a file. It hands itself to the collector so that
 * saveStreamToFile can report bytes copied and stream size through onProgress.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SaveStreamFlow(
    private val upstream: Flow<GetTaskDTO>,
    val onProgress: (bytesCopied: Long, streamSize: Long) -> Unit
) :
        Flow<GetTaskDTO> {
    override suspend fun collect(collector: FlowCollector<GetTaskDTO>) {
        upstream.collect(SaveStreamCollector(collector, this))
    }
}
