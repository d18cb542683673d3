/*
 * Wraps an upstream task flow; as each task passes, its collector writes the multipart
 * Content-Type, with bodyDTO's boundary, into the shared mutable headers map.
 */
package com.allatra.network

import com.allatra.network.dto.PostDataDTO
import com.allatra.network.dto.PostTaskDTO

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow step: sets the Content-Type header for multipart/form-data with the boundary.
 */
class PostMultipartHeaderFlow(
    private val source: Flow<PostTaskDTO>,
    val headers: MutableMap<String, String>, val bodyDTO: PostDataDTO
) : Flow<PostTaskDTO> {
    override suspend fun collect(collector: FlowCollector<PostTaskDTO>) {
        // The header is written before each task is forwarded, so later steps sharing the map see
        // it.
        source.collect(PostMultipartHeaderCollector(collector, this))
    }
}
