/*
 * Media kinds getMediaIntent builds intents for, with the names Gson maps onto them.
 */
package com.allatra.image

import com.google.gson.annotations.SerializedName

enum class MediaType {
    @SerializedName("Image")
    IMAGE,

    @SerializedName("Video")
    VIDEO,

    @SerializedName("AllMedia")
    ALL_MEDIA,

    @SerializedName("Camera")
    CAMERA
}
