package com.allatra.network.dto

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Both bodies start null and are filled later. Because they are vars in a data class, equals and
 * hashCode change once set.
 */
data class PostTaskDTO(
    override val taskId: Int,
    var requestBody: RequestBody? = null,
    var multipartBodyDynamicPart: MultipartBody.Part? = null
) : NetworkTaskDTO(taskId) {

    // Chainable variant of the property setter
    fun setRequestBody(requestBody: RequestBody): PostTaskDTO {
        this.requestBody = requestBody
        return this
    }

    // Chainable variant of the property setter
    fun setMultipartBodyDynamicPart(part: MultipartBody.Part): PostTaskDTO {
        multipartBodyDynamicPart = part
        return this
    }
}
