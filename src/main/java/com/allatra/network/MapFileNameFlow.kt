/*
 * Wraps a task flow so each collected item passes through a MapFileNameCollector, which sets its
 * file name from this flow's url.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MapFileNameFlow(

    private val source: Flow<GetTaskDTO>,

    val url: String,

    val displayFileName: String?

) : Flow<GetTaskDTO> {

    override suspend fun collect(collector: FlowCollector<GetTaskDTO>) {
        source.collect(MapFileNameCollector(collector, this))
    }
}
