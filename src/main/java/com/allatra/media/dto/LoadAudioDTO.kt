/*
 * Audio load request: a source url, a progress interval in milliseconds, the names of the
 * progress, load-finish and finish callbacks, and Lottie animation data per screen and view.
 */
package com.allatra.media.dto

import com.google.gson.annotations.SerializedName

class LoadAudioDTO(
    @SerializedName("url") var url: String? = null,
    @SerializedName("progressInterval") var progressIntervalMs: Long? = null,
    @SerializedName("progressCallback") override var progressCallback: String? = null,
    @SerializedName("loadFinishCallback") override var loadFinishCallback: String? = null,
    @SerializedName("finishCallback") override var finishCallback: String? = null,
    @SerializedName("lottieAnimationsData") var lottieAnimationData: List<LottiePredicatesDTO>? = null
) : LoadDTO() {
    /**
     * False when url is null or ""; no other field affects the result.
     */
    override fun isNotEmpty(): Boolean = !url.isNullOrEmpty()
}
