/*
 * Attaches a multipart body, built from the owning flow's bodyDTO and callback, to each upstream
 * task before forwarding it downstream.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO

import kotlinx.coroutines.flow.FlowCollector

class PostMultipartBodyCollector(
    private val downstream: FlowCollector<PostTaskDTO>,
    private val owner: PostMultipartBodyFlow
) : FlowCollector<PostTaskDTO> {
    override suspend fun emit(value: PostTaskDTO) {
        // A null callback is replaced by a no-op lambda, so createBodyFrom always receives one.
        return downstream.emit(value.setRequestBody(NetworkCore.createBodyFrom(owner.bodyDTO, owner.callback ?: { _, _ -> })))
    }
}
