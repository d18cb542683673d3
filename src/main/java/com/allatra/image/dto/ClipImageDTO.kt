/*
 * Carries a request to crop an image: its imageUri, integer preview width and height, and a region
 * given as four Percent values, each read by Gson from the JSON key of the same name.
 */
package com.allatra.image.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.utils.json.Percent

data class ClipImageDTO(
    @SerializedName("imageUri")
    val imageUri: String,
    @SerializedName("previewWidth")
    val previewWidth: Int,
    @SerializedName("previewHeight")
    val previewHeight: Int,
    @SerializedName("x")
    val x: Percent,
    @SerializedName("y")
    val y: Percent,
    @SerializedName("width")
    val width: Percent,
    @SerializedName("height")
    val height: Percent
) : CallbackDTO()
