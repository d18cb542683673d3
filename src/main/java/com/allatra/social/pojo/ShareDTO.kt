/*
 * Share request whose fields may all be null; the JSON key image is read into bmpData.
 */
package com.allatra.social.pojo

import com.google.gson.annotations.SerializedName

class ShareDTO(@SerializedName("message") val message: String?,
               @SerializedName("link") val link: String?,
               @SerializedName("image") val bmpData: String?,
               @SerializedName("shareToTimeline") val shareToTimeline: Boolean?) : SocialDTO()
