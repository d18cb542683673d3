/*
 * An error message with the millisecond time it was recorded.
 */
package com.allatra.network.watcher

class NetworkErrorDTO(val message: String, val time: Long = System.currentTimeMillis())
