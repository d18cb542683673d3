/*
 * Animation mapping made of the integer lists t and f, plus a loop flag that defaults to false.
 */
package com.allatra.media.dto

import com.google.gson.annotations.SerializedName

data class TimeFrameDTO(
    @SerializedName("t") val t: ArrayList<Int>,
    @SerializedName("f") val f: ArrayList<Int>,
    @SerializedName("loop") val loop: Boolean = false
)
