/*
 * Acts as a flow step that turns one POST task into a flow by delegating to NetworkCore.postFlow
 * with the stored url, headers and retries.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO

import kotlinx.coroutines.flow.Flow

/**
 * Flow step: fetches POST response as [PostTaskDTO].
 */
class PostFormBodyLambda(
    private val url: String,
    private val headers: Map<String, String>,
    private val retries: Long?
) : suspend (PostTaskDTO) -> Flow<PostTaskDTO> {
    override suspend fun invoke(s: PostTaskDTO): Flow<PostTaskDTO> {
        return NetworkCore.postFlow(s, url, headers, retries)
    }
}
