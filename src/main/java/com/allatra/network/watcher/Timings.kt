/*
 * Phase durations for one report, mostly differences of millisecond timestamps; null means the
 * phase was not reached or not recorded.
 */
package com.allatra.network.watcher

class Timings {
    var creation: Long? = null
    var connection: Long? = null
    var serverProcessing: Long? = null
    var downloading: Long? = null
    var firstChunk: Long? = null
    var postProcessing: Long? = null
    var total: Long? = null
}
