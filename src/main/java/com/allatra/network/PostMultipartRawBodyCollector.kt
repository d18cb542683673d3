/*
 * Unwraps each network task into its raw response body string for the downstream collector.
 */
package com.allatra.network

import com.allatra.network.dto.NetworkTaskDTO
import com.allatra.network.dto.PostTaskDTO

import kotlinx.coroutines.flow.FlowCollector

class PostMultipartRawBodyCollector(
    private val downstream: FlowCollector<String>,
    private val owner: PostMultipartRawBodyFlow
) : FlowCollector<NetworkTaskDTO> {
    override suspend fun emit(value: NetworkTaskDTO) {
        // Each upstream item must be a PostTaskDTO; any other NetworkTaskDTO makes this cast throw
        // ClassCastException.
        val taskDTO = value as PostTaskDTO
        return downstream.emit(taskDTO.rawBody)
    }
}
