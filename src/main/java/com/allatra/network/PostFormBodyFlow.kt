/*
 * Wraps an upstream flow together with a form body string. PostFormBodyCollector reads postBody
 * from this instance to build each task's request body.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PostFormBodyFlow<in T>(private val upstream: Flow<T>, val postBody: String?) : Flow<PostTaskDTO> {

    override suspend fun collect(collector: FlowCollector<PostTaskDTO>) {
        upstream.collect(PostFormBodyCollector(collector, this))
    }
}
