/*
 * Binds one task so a retry predicate can ask NetworkCore.shouldRetry about each failure.
 */
package com.allatra.network

import com.allatra.network.dto.GetTaskDTO

internal class ShouldRetry(

    private val dto: GetTaskDTO

) {

    suspend operator fun invoke(e: Throwable): Boolean {
        return NetworkCore.shouldRetry(e, dto = dto)
    }
}
