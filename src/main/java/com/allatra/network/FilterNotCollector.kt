/*
 * Drops each task that NetworkCore.isFileInCache reports as cached under the owning flow's
 * skipCached flag, and passes every other task downstream unchanged.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.FlowCollector

internal class FilterNotCollector(

    private val collector: FlowCollector<GetTaskDTO>,

    private val outer: FilterNotFlow

) : FlowCollector<GetTaskDTO> {

    override suspend fun emit(value: GetTaskDTO) {
        if (NetworkCore.isFileInCache(outer.skipCached, value)) return
        collector.emit(value)
    }
}
