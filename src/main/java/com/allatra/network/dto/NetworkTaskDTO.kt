/*
 * Mutable per-task state: attempt count, progress, the response body and headers, and the body
 * read as text.
 */
package com.allatra.network.dto

import okhttp3.Headers
import okhttp3.ResponseBody

open class NetworkTaskDTO(
    open val taskId: Int,
    var attempts: Int = 0,
    var progress: Long = 0,
    var body: ResponseBody? = null,
    var rawBody: String = "",
    var headers: Headers? = null
)
