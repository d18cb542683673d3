/*
 * Request naming a config key, plus inherited callback and engine id.
 */
package com.allatra.commons.bridge.dto

import com.google.gson.annotations.SerializedName

data class ConfigStringDTO(
        @SerializedName("key") val key: String
) : CallbackDTO()
