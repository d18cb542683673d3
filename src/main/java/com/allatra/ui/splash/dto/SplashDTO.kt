/*
 * Holds splash-screen settings that Gson fills from JSON by their SerializedName keys. The
 * hideManagedByEngine property is read from the progressHideManagedByJs key, not from a key
 * matching its own name.
 */
package com.allatra.ui.splash.dto

import com.google.gson.annotations.SerializedName

data class SplashDTO(
    @SerializedName("displaySplash")
    val displaySplash: Boolean,
    @SerializedName("splashId")
    val splashId: String? = "",
    @SerializedName("keepSplash")
    val keepSplash: Boolean = false,
    @SerializedName("progressLimit")
    val progressLimit: Int = 100,
    @SerializedName("progressHideManagedByJs")
    val hideManagedByEngine: Boolean = false
)
