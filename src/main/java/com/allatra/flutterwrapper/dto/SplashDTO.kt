/*
 * Gson-mapped splash content holding optional Lottie animation data and optional text, either of
 * which may be null.
 */
package com.allatra.flutterwrapper.dto

import com.google.gson.annotations.SerializedName
import com.allatra.ui.views.lottie.LottieData

data class SplashDTO(
    @SerializedName("lottieData")
    val lottieData: LottieData?,
    @SerializedName("text")
    val text: String?
)
