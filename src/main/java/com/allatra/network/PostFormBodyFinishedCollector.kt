/*
 * Casts each upstream value to PostTaskDTO and emits the task returned by
 * NetworkCore.reportFinished. Other value types throw ClassCastException.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.FlowCollector

class PostFormBodyFinishedCollector<in T>(
    private val downstream: FlowCollector<PostTaskDTO>,
    private val owner: PostFormBodyFinishedFlow<T>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {

        downstream.emit(NetworkCore.reportFinished(value as PostTaskDTO))
    }
}
