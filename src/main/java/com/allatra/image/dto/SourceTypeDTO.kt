/*
 * Module-internal request holding one sourceType, kept as a plain String rather than an enum.
 */
package com.allatra.image.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

internal data class SourceTypeDTO(
    @SerializedName("sourceType")
    val sourceType: String
) : CallbackDTO()
