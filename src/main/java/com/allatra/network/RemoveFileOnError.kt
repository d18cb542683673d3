/*
 * Binds one task so that a flow error handler can hand the failure to
 * NetworkCore.removeFileOnError for that task.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.FlowCollector

internal class RemoveFileOnError(

    private val dto: GetTaskDTO

) {

    suspend operator fun invoke(collector: FlowCollector<in GetTaskDTO>, e: Throwable) {
        NetworkCore.removeFileOnError(dto, e)
    }
}
