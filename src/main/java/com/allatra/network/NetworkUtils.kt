/*
 * Shared timeout values for opening a connection and for reading each chunk.
 */
package com.allatra.network

object NetworkUtils {
    const val CONNECTION_TIMEOUT: Int = 90000
    const val READ_CHUNK_TIMEOUT: Int = 60000
}
