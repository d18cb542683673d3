/*
 * Progress callback for one task that notifies webWatcher when received is exactly 8192, and again
 * when received equals total.
 */
package com.allatra.network

internal class GetAsFileSyncProgress(private val taskId: Int) : Function2<Long, Long, Unit> {
    override fun invoke(received: Long, total: Long) {
        if (received == 8192L) {
            NetworkCore.webWatcher.onFirstChunkReceived(taskId)
        }
        if (received == total) {
            NetworkCore.webWatcher.onLoaded(taskId, total)
        }
    }

}
