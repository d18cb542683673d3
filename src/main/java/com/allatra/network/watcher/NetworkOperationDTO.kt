package com.allatra.network.watcher

import com.allatra.network.NetworkUtils

/**
 * Millisecond timestamps of one network task's stages; 0 means the stage was not reached.
 */
class NetworkOperationDTO(val taskId: Int, val taskName: String, val url: String) {
    val created: Long = System.currentTimeMillis()
    var preConnect: Long = 0
    var connected: Long = 0
    var firstChunk: Long = 0
    var loaded: Long = 0
    var finish: Long = 0
    var serverProcessing: Long = 0
    var postBytes: Long = 0
    var contentLength: Long = 0
    var totalBytes: Long = 0
    var retries: Int = 0
    val errors: MutableList<NetworkErrorDTO> = mutableListOf()

    val isFinished: Boolean
        get() = finish != 0L

    /**
     * An unfinished task that has shown no progress for longer than the connection timeout.
     */
    val isHanged: Boolean
        get() = !isFinished && System.currentTimeMillis() - maxOf(created, preConnect, connected, loaded) >
                NetworkUtils.CONNECTION_TIMEOUT
}
