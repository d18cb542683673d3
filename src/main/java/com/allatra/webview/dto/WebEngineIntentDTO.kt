/*
 * Gson-mapped options read from the "focusable" JSON key, defaulting to false.
 */
package com.allatra.webview.dto

import com.google.gson.annotations.SerializedName

data class WebEngineIntentDTO(
        @SerializedName("focusable")
        val isFocusable: Boolean = false
)
