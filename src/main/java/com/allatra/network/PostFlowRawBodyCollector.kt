/*
 * Casts each upstream value to PostTaskDTO and emits what saveRawBody returns for it. A value of
 * any other type throws ClassCastException.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import com.allatra.network.dto.saveRawBody
import kotlinx.coroutines.flow.FlowCollector

class PostFlowRawBodyCollector<in T>(
    private val downstream: FlowCollector<PostTaskDTO>,
    private val owner: PostFlowRawBodyFlow<T>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {

        downstream.emit((value as PostTaskDTO).saveRawBody())
    }
}
