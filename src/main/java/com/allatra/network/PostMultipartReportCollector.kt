/*
 * Passes each task through NetworkCore.reportFinished and forwards the NetworkTaskDTO it returns.
 */
package com.allatra.network

import com.allatra.network.dto.NetworkTaskDTO
import com.allatra.network.dto.PostTaskDTO

import kotlinx.coroutines.flow.FlowCollector

class PostMultipartReportCollector(
    private val downstream: FlowCollector<NetworkTaskDTO>,
    private val owner: PostMultipartReportFlow
) : FlowCollector<PostTaskDTO> {
    override suspend fun emit(value: PostTaskDTO) {
        return downstream.emit(NetworkCore.reportFinished(value))
    }
}
