/*
 * Module-internal request naming an image URI plus the integer width and height for compressing
 * it.
 */
package com.allatra.image.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

internal data class CompressImageDTO(
    @SerializedName("imageUri")
    val imageUri: String,
    @SerializedName("width")
    val width: Int,
    @SerializedName("height")
    val height: Int
) : CallbackDTO()
