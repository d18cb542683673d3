/*
 * Binds a fixed URL, headers and retry count into a suspend function that posts each given task
 * through NetworkCore.postFlow.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO

import kotlinx.coroutines.flow.Flow

internal class PostMultipartDataLambda(
    private val url: String,
    private val headers: Map<String, String>?,
    private val retries: Long?
) : suspend (PostTaskDTO) -> Flow<PostTaskDTO> {
    override suspend fun invoke(postTaskDTO: PostTaskDTO): Flow<PostTaskDTO> {
        // Missing headers become an empty map, while a null retries value passes through
        // unchanged.
        return NetworkCore.postFlow(postTaskDTO, url, headers ?: mapOf(), retries)
    }
}
