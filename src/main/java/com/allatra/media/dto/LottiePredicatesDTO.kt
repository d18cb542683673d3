/*
 * Links a Lottie view on a given screen to its list of time-frame mappings.
 */
package com.allatra.media.dto

import com.google.gson.annotations.SerializedName

data class LottiePredicatesDTO(
    @SerializedName("screenId") val screenId: String,
    @SerializedName("lottieViewId") val lottieViewId: String,
    @SerializedName("animMap") val animMap: List<TimeFrameDTO>
)
