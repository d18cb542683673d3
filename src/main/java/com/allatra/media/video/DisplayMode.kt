/*
 * Gson maps the snake-case JSON strings onto these modes.
 */
package com.allatra.media.video

import com.google.gson.annotations.SerializedName

enum class DisplayMode {

    @SerializedName("center_horizontal")
    CenterHorizontal,

    @SerializedName("center_vertical")
    CenterVertical,

    @SerializedName("pad")
    Pad
}
