/*
 * Login request whose permission list defaults to empty when built from Kotlin.
 */
package com.allatra.social.pojo

import com.google.gson.annotations.SerializedName

data class LoginDTO(
        @SerializedName("facebookPermissions") var facebookPermissions: List<String> = ArrayList()
) : SocialDTO()
