/*
 * Gson mapping of a Facebook user profile's id and name.
 */
package com.allatra.facebook.dto

import com.google.gson.annotations.SerializedName

data class FBUserProfileDTO(
    @SerializedName("id")
    var userID: String? = null,

    @SerializedName("name")
    var name: String? = null
)
