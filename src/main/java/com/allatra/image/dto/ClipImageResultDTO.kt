/*
 * Clip result holding the file path and preview path, written under the JSON keys "uri" and
 * "previewUri".
 */
package com.allatra.image.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.ErrorDTO

data class ClipImageResultDTO(
    @SerializedName("uri")
    val filePath: String,
    @SerializedName("previewUri")
    val previewPath: String
) : ErrorDTO()
