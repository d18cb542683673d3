/*
 * Adapts a progress callback so each update stores the byte count on the task, tells the web
 * watcher when the count hits 8192 or the total, then forwards to the caller.
 */
package com.allatra.network

import com.allatra.network.dto.NetworkTaskDTO

class AddWatcherToProgressCallback(
    private val dto: NetworkTaskDTO,
    private val onProgress: ((progressBytes: Long, totalBytes: Long) -> Unit)
) : (Long, Long) -> Unit {
    override fun invoke(current: Long, total: Long) {
        dto.progress = current
        if (current == 8192L)
            NetworkCore.webWatcher.onFirstChunkReceived(dto.taskId)
        if (current == total)
            NetworkCore.webWatcher.onLoaded(dto.taskId, total)
        onProgress(current, total)
    }
}
