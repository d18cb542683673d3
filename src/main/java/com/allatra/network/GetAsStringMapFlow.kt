/*
 * Wraps a flow of task DTOs and gives each one a cache file name generated from url before passing
 * it downstream.
 */
package com.allatra.network

import com.allatra.filecache.CacheUtils
import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GetAsStringMapFlow(
        private val source: Flow<GetTaskDTO>,
        private val url: String
) : Flow<GetTaskDTO> {
    @InternalCoroutinesApi
    override suspend fun collect(collector: FlowCollector<GetTaskDTO>) {
        source.collect(object : FlowCollector<GetTaskDTO> {
            override suspend fun emit(value: GetTaskDTO) {
                // Every DTO is named from the same url, and whatever setFileName returns is the
                // value that gets emitted.
                val dto = value.setFileName(CacheUtils.generateFileName(url))
                collector.emit(dto)
            }
        })
    }

}
