/*
 * Module-internal request selecting a MediaType, where width and height are nullable, unlike the
 * required ones in PickImageDTO.
 */
package com.allatra.image.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.image.MediaType

internal data class PickMediaDTO(
    @SerializedName("mediaType")
    val mediaType: MediaType,
    @SerializedName("width")
    val width: Int?,
    @SerializedName("height")
    val height: Int?,
) : CallbackDTO()
