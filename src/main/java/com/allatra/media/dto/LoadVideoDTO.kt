/*
 * Video load request: a source url, a progress interval in milliseconds, and the names of the
 * progress, load-finish and finish callbacks.
 */
package com.allatra.media.dto

import com.google.gson.annotations.SerializedName

class LoadVideoDTO(
    @SerializedName("url") var url: String? = null,
    @SerializedName("progressInterval") var progressIntervalMs: Long? = null,
    @SerializedName("progressCallback") override var progressCallback: String? = null,
    @SerializedName("loadFinishCallback") override var loadFinishCallback: String? = null,
    @SerializedName("finishCallback") override var finishCallback: String? = null
) : LoadDTO() {
    /**
     * True only when url is non-null and has at least one character.
     */
    override fun isNotEmpty(): Boolean = !url.isNullOrEmpty()
}
