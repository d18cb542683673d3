/*
 * Unpacks each task/response pair from upstream and passes both parts to
 * NetworkCore.checkResponseAndSaveBody. Only the returned task is emitted downstream, so the
 * Response drops out of the element type.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.Response

internal class ResponseCheckCollector(private val collector: FlowCollector<GetTaskDTO>) : FlowCollector<Pair<GetTaskDTO, Response<ResponseBody>>> {
    override suspend fun emit(networkTaskDTO: Pair<GetTaskDTO, Response<ResponseBody>>) {
        collector.emit(NetworkCore.checkResponseAndSaveBody(networkTaskDTO.first, networkTaskDTO.second))
    }
}
