/*
 * Gson-mapped base for callback DTOs that adds a player type string and a numeric player id.
 */
package com.allatra.media.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

open class BaseMediaDTO(
    @SerializedName("playerType") val playerType: String,
    @SerializedName("playerId") val playerId: Int
) : CallbackDTO()
