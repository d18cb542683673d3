/*
 * Wraps a task flow so each collected item goes through a FilterNotCollector, which reads
 * skipCached from this instance.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilterNotFlow(

    private val source: Flow<GetTaskDTO>,

    val skipCached: Boolean

) : Flow<GetTaskDTO> {

    override suspend fun collect(collector: FlowCollector<GetTaskDTO>) {
        source.collect(FilterNotCollector(collector, this))
    }
}
