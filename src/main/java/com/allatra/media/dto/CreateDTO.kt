/*
 * Gson-mapped request to create a player of the given type, optionally naming an init callback to
 * invoke.
 */
package com.allatra.media.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.media.MediaCallbacks

open class CreateDTO(
    @SerializedName("playerType") val playerType: String,
    @SerializedName("initCallback") override val initCallback: String? = null
) : CallbackDTO(), MediaCallbacks.InitCallbackHolder
