/*
 * Seek request for "VideoPlayer" with player id -1; it defaults to start 0, end -100 and volume
 * 100.
 */
package com.allatra.media.dto

import com.google.gson.annotations.SerializedName

data class SeekDTO(
    @SerializedName("start") val start: Int = 0,
    @SerializedName("end") val end: Int = -100,
    @SerializedName("volume") val volume: Int = 100
) : BaseMediaDTO("VideoPlayer", -1)
