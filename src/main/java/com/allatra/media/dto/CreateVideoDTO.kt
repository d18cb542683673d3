/*
 * Video creation request with type "VideoPlayer", carrying position, size, z-order and an optional
 * display mode.
 */
package com.allatra.media.dto

import com.google.gson.annotations.SerializedName
import com.allatra.media.video.DisplayMode

/**
 * displayMode is nullable, so readers must handle its absence.
 */
class CreateVideoDTO(
    @SerializedName("left") val left: Float,
    @SerializedName("top") val top: Float,
    @SerializedName("width") val width: Float,
    @SerializedName("height") val height: Float,
    @SerializedName("zOrder") val zOrder: Int,
    @SerializedName("displayMode") val displayMode: DisplayMode?
) : CreateDTO("VideoPlayer")
