package com.allatra.network

import com.allatra.network.dto.PostTaskDTO

/**
 * A null retry count disables retrying, and shouldRetry is then never called.
 */
class PostFlowRetryPredicate internal constructor(
    private val retries: Long?,
    private val dto: PostTaskDTO) {

    // Retries only when a retry count was given and the failure is retryable for this task.
    suspend operator fun invoke(e: Throwable): Boolean = retries != null && NetworkCore.shouldRetry(e, dto)
}
