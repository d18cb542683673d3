/*
 * Module-internal request with a required integer width and height, read from JSON keys of the
 * same names.
 */
package com.allatra.image.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

internal data class PickImageDTO(
    @SerializedName("width")
    val width: Int,
    @SerializedName("height")
    val height: Int
) : CallbackDTO()
