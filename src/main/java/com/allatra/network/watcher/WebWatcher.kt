/*
 * Tracks network tasks by id and reports their timings. onCreate hands out an id from an atomic
 * counter and stores a fresh operation in a concurrent map, so it must be called first. The other
 * hooks look that id up and stamp wall-clock times or counters on the shared operation. onFinish
 * and onError render the operation through NetworkReport to JSON and log it, and finished
 * operations are pruned about every 1024 creations.
 */
package com.allatra.network.watcher

import com.allatra.commons.utils.StorageUtils
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class WebWatcher {

    private val operations: MutableMap<Int, NetworkOperationDTO> = ConcurrentHashMap()
    private val counter = AtomicInteger()
    /**
     * Counts creations since the last prune.
     */
    private val clearCounter = AtomicInteger()

    fun onCreate(taskName: String, url: String): Int {
        val taskId = counter.getAndIncrement()
        operations[taskId] = NetworkOperationDTO(taskId, taskName, url)

        // Drop finished operations every 1024 created tasks
        if (clearCounter.getAndIncrement() > 1023) {
            // getAndIncrement returns the prior count, so the prune fires on the 1025th creation
            // after each reset.
            clear()
            clearCounter.set(0)
        }
        return taskId
    }

    fun onWillConnect(taskID: Int) {
        // The !! throws if the id was never created or was already pruned; every hook shares this
        // rule.
        val operation = operations[taskID]!!
        operation.preConnect = System.currentTimeMillis()

    }

    fun onWillConnect(taskID: Int, postBytes: Long) {
        val operation = operations[taskID]!!
        operation.preConnect = System.currentTimeMillis()
        operation.postBytes = postBytes
    }

    fun onRetry(taskID: Int) {
        val operation = operations[taskID]!!
        operation.retries++

    }


    /**
     * serverProcessingTime is later subtracted from the connection timing.
     */
    fun onConnected(taskID: Int, serverProcessingTime: Long, contentLength: Long) {
        val operation = operations[taskID]!!
        operation.connected = System.currentTimeMillis()
        operation.serverProcessing = serverProcessingTime
        operation.contentLength = contentLength

    }

    fun onFirstChunkReceived(taskID: Int) {
        val operation = operations[taskID]!!
        operation.firstChunk = System.currentTimeMillis()

    }

    fun onLoaded(taskID: Int, size: Long) {
        val operation = operations[taskID]!!
        operation.loaded = System.currentTimeMillis()
        operation.totalBytes = size

    }

    /**
     * Total and post-processing appear only if the operation's isFinished flag is true.
     */
    fun onFinish(taskID: Int): String {
        val operation = operations[taskID]!!
        operation.finish = System.currentTimeMillis()
        val report = getReport(taskID)
        Timber.d("Finish task %s", report)
        return report
    }

    fun onError(taskID: Int, throwable: Throwable) {
        val operation = operations[taskID]!!
        // Errors accumulate, so a retried task can report several; a null message becomes a
        // placeholder.
        operation.errors.add(
            NetworkErrorDTO(
                throwable.message ?: "Unknown reason."
            )
        )
        Timber.d("Error in %s", getReport(taskID))
    }

    fun getReport(taskId: Int): String {
        val operation: NetworkOperationDTO = operations[taskId]!!
        return StorageUtils.toJson(NetworkReport.create(operation))
    }

    val rawOperations: String
        get() = StorageUtils.toJson(ArrayList(operations.values))

    /**
     * Includes unfinished operations still in the map.
     */
    val reports: String?
        get() {
            val reports: ArrayList<NetworkReport> = ArrayList()
            for (operation in operations.values) {
                reports.add(NetworkReport.create(operation))
            }
            return StorageUtils.toJson(reports)
        }

    private fun clear() {
        val iterator = operations.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // The iterator of ConcurrentHashMap tolerates concurrent inserts, so pruning does not
            // throw while other threads create tasks.
            if (entry.value.isFinished) iterator.remove()
        }
    }

}
