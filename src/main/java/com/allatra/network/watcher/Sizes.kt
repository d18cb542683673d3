/*
 * Byte counts for one report; a field stays null when that size was not recorded.
 */
package com.allatra.network.watcher

class Sizes {
    var postBytes: Long? = null
    var totalBytes: Long? = null
    var contentLength: Long? = null
}
