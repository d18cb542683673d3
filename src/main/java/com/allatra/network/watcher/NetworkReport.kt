/*
 * Turns one tracked operation's raw timestamps and counters into a report of durations and sizes.
 * create copies the identity fields, then fills only values that were actually recorded and leaves
 * the rest null. It stops early for hanged or never-connected operations, so their later phases
 * stay null.
 */
package com.allatra.network.watcher

class NetworkReport {
    var task: String? = null
    var url: String? = null
    var isFinished: Boolean? = null
    var isHanged: Boolean? = null

    val timings = Timings()
    val sizes = Sizes()
    var retries: Int? = null
    var errors: List<NetworkErrorDTO>? = null

    companion object {
        fun create(operation: NetworkOperationDTO): NetworkReport {
            val report = NetworkReport()

            // The task label joins name and id, e.g. name "load" with id 3 gives "load #3".
            report.task = "${operation.taskName} #${operation.taskId}"
            report.url = operation.url
            report.isFinished = operation.isFinished
            report.isHanged = operation.isHanged

            // A task answered from the cache never connects: it has no creation time.
            if (operation.preConnect > 0) report.timings.creation = operation.preConnect - operation.created

            if (operation.retries > 0) {
                report.retries = operation.retries
            }

            if (operation.errors.isNotEmpty()) {
                report.errors = operation.errors
            }

            if (operation.postBytes > 0) {
                report.sizes.postBytes = operation.postBytes
            }

            if (operation.contentLength > 0) {
                report.sizes.contentLength = operation.contentLength
            }

            // Hanged operations keep their sizes but get no connection or later timings.
            if (report.isHanged == true) return report
            if (operation.connected == 0L) return report

            // Server processing is carved out of the connect phase: preConnect 1000, connected
            // 1500 and serverProcessing 200 give 300.
            report.timings.connection = operation.connected - operation.preConnect - operation.serverProcessing

            if (operation.serverProcessing > 0) {
                report.timings.serverProcessing = operation.serverProcessing
            }

            if (operation.firstChunk != 0L) {
                report.timings.firstChunk = operation.firstChunk - operation.connected
            }

            if (operation.loaded != 0L) {
                // Measured from connection, like firstChunk, so it includes the wait for the first
                // chunk.
                report.timings.downloading = operation.loaded - operation.connected
                report.sizes.totalBytes = operation.totalBytes
            }

            if (report.isFinished != true) return report

            // Post-processing starts at the end of loading if that was stamped, else at
            // connection: finish 2000 and loaded 1800 give 200.
            report.timings.postProcessing = operation.finish - if (operation.loaded > 0) operation.loaded else operation.connected
            report.timings.total = operation.finish - operation.created

            return report
        }
    }


}
