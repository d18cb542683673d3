/*
 * Header names, a retry constant and a logger tagged "Network", shared by the network code.
 */
package com.allatra.network

import okhttp3.Headers
import timber.log.Timber

/**
 * Returns -1 when the header is absent, and a value that is not a number throws
 * NumberFormatException from toLong.
 */
internal fun Headers.getServerProcessingTime() = get(SERVER_PROCESSING_TIME)?.toLong() ?: -1L

internal const val SERVER_PROCESSING_TIME = "serverProcessingTime"

internal const val RANGE_HEADER = "Range"

internal const val ETAG_HEADER = "ETag"

internal const val CONTENT_TYPE_HEADER = "Content-Type"

internal const val NO_RETRIES = 1L

internal fun logNetwork(format: String, vararg args: Any?) = Timber.tag("Network").d(format, *args)
