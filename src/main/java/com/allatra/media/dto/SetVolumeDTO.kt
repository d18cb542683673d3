/*
 * Volume change request, typed "VideoPlayer" with player id -1.
 */
package com.allatra.media.dto

import com.google.gson.annotations.SerializedName

data class SetVolumeDTO(
    @SerializedName("volume") val volume: Int
) : BaseMediaDTO("VideoPlayer", -1)
