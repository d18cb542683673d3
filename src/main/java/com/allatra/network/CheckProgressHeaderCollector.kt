/*
 * Passes each task through NetworkCore.checkProgressHeader with the owning flow's headers, and
 * emits the returned task downstream in place of the original.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.FlowCollector

internal class CheckProgressHeaderCollector(

    private val collector: FlowCollector<GetTaskDTO>,

    private val outer: CheckProgressHeaderFlow

) : FlowCollector<GetTaskDTO> {

    override suspend fun emit(value: GetTaskDTO) {
        val dto = NetworkCore.checkProgressHeader(dto = value, headers = outer.headers)
        collector.emit(dto)
    }
}
