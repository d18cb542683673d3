/*
 * Base for Gson requests; both keys are optional and default to null.
 */
package com.allatra.commons.bridge.dto

import com.google.gson.annotations.SerializedName

const val RESULT_CALLBACK = "resultCallback"
const val ENGINE_ID = "engineId"

open class CallbackDTO(
        @SerializedName(RESULT_CALLBACK) var callback: String? = null,
        @SerializedName(ENGINE_ID) var engineId: String? = null
)
