package com.allatra.network

import com.allatra.network.dto.PostTaskDTO

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for [PostFormBodyRawFlow] — extracts rawBody from each emitted [PostTaskDTO].
 */
class PostFormBodyRawCollector(
    private val downstream: FlowCollector<String>,
    private val owner: PostFormBodyRawFlow
) : FlowCollector<PostTaskDTO> {
    /**
     * Emits one string per incoming task, in upstream order, with nothing filtered or buffered.
     */
    override suspend fun emit(value: PostTaskDTO) {
        downstream.emit(value.rawBody)
    }
}
