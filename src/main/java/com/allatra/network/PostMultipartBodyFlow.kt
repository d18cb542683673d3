/*
 * Wraps an upstream task flow so that each collected task gets a multipart body from bodyDTO;
 * bodyDTO and callback are public because the collector reads them.
 */
package com.allatra.network

import com.allatra.network.dto.PostDataDTO
import com.allatra.network.dto.PostTaskDTO

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow step: builds the multipart request body from [PostDataDTO].
 */
class PostMultipartBodyFlow(
    private val source: Flow<PostTaskDTO>,
    val bodyDTO: PostDataDTO, val callback: ((Long, Long) -> Unit)?
) : Flow<PostTaskDTO> {
    override suspend fun collect(collector: FlowCollector<PostTaskDTO>) {
        // The upstream flow runs only when this flow is collected, once per collection.
        source.collect(PostMultipartBodyCollector(collector, this))
    }
}
