/*
 * Gson-mapped startup request with an optional finish callback name, Lottie data, text and initial
 * route, all nullable, on top of what CallbackDTO carries.
 */
package com.allatra.flutterwrapper.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.ui.views.lottie.LottieData

data class StartFlutterDTO(
    @SerializedName("onFinishCallback")
    val onFinishCallback: String?,
    @SerializedName("lottieData")
    val lottieData: LottieData?,
    @SerializedName("text")
    val text: String?,
    @SerializedName("initialRoute")
    val initialRoute: String?
) : CallbackDTO()
