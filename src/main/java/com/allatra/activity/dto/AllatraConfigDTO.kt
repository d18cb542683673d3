/*
 * Start config parsed from JSON, holding the play URL and landscape flag.
 */
package com.allatra.activity.dto

import com.google.gson.annotations.SerializedName

data class AllatraConfigDTO(@SerializedName("PlayURL") val playURL: String, @SerializedName("forceLandscape") val forceLandscape: Boolean = false)
