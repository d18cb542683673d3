package com.allatra.network

import com.allatra.network.dto.PostTaskDTO

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow step: extracts the raw response body from [PostTaskDTO].
 */
class PostFormBodyRawFlow(
    private val source: Flow<PostTaskDTO>
) : Flow<String> {
    /**
     * Each collect call collects the source again, so upstream steps rerun for every collector.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(PostFormBodyRawCollector(collector, this))
    }
}
