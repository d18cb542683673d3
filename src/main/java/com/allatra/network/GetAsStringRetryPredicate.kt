/*
 * Retry predicate bound to one task that passes each decision to NetworkCore.shouldRetry along
 * with that task.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO

internal class GetAsStringRetryPredicate(private val dto: GetTaskDTO) : suspend (Throwable) -> Boolean {
    override suspend operator fun invoke(e: Throwable) = NetworkCore.shouldRetry(e, dto)
}
