package com.allatra.network

import com.allatra.network.dto.PostTaskDTO

import kotlinx.coroutines.flow.FlowCollector

class PostMultipartHeaderCollector(
    private val downstream: FlowCollector<PostTaskDTO>,
    private val owner: PostMultipartHeaderFlow
) : FlowCollector<PostTaskDTO> {
    override suspend fun emit(value: PostTaskDTO) {
        return with(value) {
            // Writes into the caller's header map; the task itself passes through unchanged.
            owner.headers["Content-Type"] = "multipart/form-data; boundary=${owner.bodyDTO.boundary}"
            // The task is emitted only after the map write, so later steps see the boundary. Any
            // earlier Content-Type value is replaced.
            downstream.emit(value)
        }
    }
}
