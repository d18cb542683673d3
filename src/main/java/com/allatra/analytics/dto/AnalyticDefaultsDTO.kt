/*
 * Carries a string-to-string map, read by Gson from the JSON key "defaultParams", as a CallbackDTO
 * subclass.
 */
package com.allatra.analytics.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

internal data class AnalyticDefaultsDTO(

    @SerializedName("defaultParams")
    val defaultParams: Map<String, String>

) : CallbackDTO()
