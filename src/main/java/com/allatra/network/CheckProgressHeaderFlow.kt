/*
 * Wraps a task flow so that collecting it routes every item through a
 * CheckProgressHeaderCollector, which reads this instance's mutable headers map on each item.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CheckProgressHeaderFlow(

    private val source: Flow<GetTaskDTO>,

    val headers: MutableMap<String, String>

) : Flow<GetTaskDTO> {

    override suspend fun collect(collector: FlowCollector<GetTaskDTO>) {
        source.collect(CheckProgressHeaderCollector(collector, this))
    }
}
