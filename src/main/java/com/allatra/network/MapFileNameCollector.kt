package com.allatra.network

import com.allatra.filecache.CacheUtils
import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.FlowCollector

internal class MapFileNameCollector(

    private val collector: FlowCollector<GetTaskDTO>,

    private val outer: MapFileNameFlow

) : FlowCollector<GetTaskDTO> {

    override suspend fun emit(value: GetTaskDTO) {
        // Every item gets the same name, built from this flow's url, under which the cache finds it.
        val dto = value.run {
            setFileName(fileName = CacheUtils.generateFileName(outer.url))
        }
        collector.emit(dto)
    }
}
