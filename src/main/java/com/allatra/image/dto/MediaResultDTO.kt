/*
 * Result record for one media file: its paths and names, size, pixel dimensions and MIME type.
 */
package com.allatra.image.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.ErrorDTO

/**
 * Passes 0 to the ErrorDTO constructor, while ClipImageResultDTO uses the no-argument form;
 * filePath and previewPath go out under the keys "uri" and "previewUri".
 */
data class MediaResultDTO(
    @SerializedName("uri")
    val filePath: String,
    @SerializedName("fileName")
    val fileName: String,
    @SerializedName("previewUri")
    val previewPath: String,
    @SerializedName("previewFileName")
    val previewName: String,
    @SerializedName("bytes")
    val bytes: Long,
    @SerializedName("width")
    val width: Int,
    @SerializedName("height")
    val height: Int,
    @SerializedName("mimeType")
    val mimeType: String
) : ErrorDTO(0)
