/*
 * Chainable helpers that store a response on a task and return that task.
 */
package com.allatra.network.dto

import okhttp3.Headers
import okhttp3.ResponseBody

internal fun <T : NetworkTaskDTO> T.setBodyAndHeaders(body: ResponseBody, headers: Headers) = apply {
    this.body = body
    this.headers = headers
}

/**
 * Needs body set first or throws, and OkHttp's string() reads and closes the body, so it can be
 * read only once.
 */
internal fun <T : NetworkTaskDTO> T.saveRawBody() = apply { rawBody = body!!.string() }
