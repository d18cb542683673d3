/*
 * Flow wrapper that maps upstream (task, response) pairs to ResponseDTO values through
 * PostFileMultipartResponseCollector.
 */
package com.allatra.network

import com.allatra.network.dto.ResponseDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/*将响应转换为ResponseDTO*/
class PostFileMultipartResponseFlow(private val sourceFlow : Flow<Any?>) : Flow<ResponseDTO> {
    /**
     * Each collect restarts sourceFlow.
     */
    override suspend fun collect(collector: FlowCollector<ResponseDTO>) = sourceFlow.collect(PostFileMultipartResponseCollector(collector, this))
}
