/*
 * Gson reply with a boolean result plus inherited error code and message.
 */
package com.allatra.commons.bridge.dto

import com.google.gson.annotations.SerializedName

class BooleanResultDTO(
        @SerializedName("result") val result: Boolean
) : ErrorDTO()
