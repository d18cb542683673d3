/*
 * Attaches a URL-encoded request body, built from the owning flow's postBody, to each upstream
 * task before emitting it.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.FlowCollector

class PostFormBodyCollector<in T>(
    private val downstream: FlowCollector<PostTaskDTO>,
    private val owner: PostFormBodyFlow<T>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {

        // A null postBody is encoded as an empty string, and the body is built anew for every
        // value.
        downstream.emit((value as PostTaskDTO).setRequestBody(NetworkCore.createUrlEncodedBody(owner.postBody.orEmpty())))
    }
}
