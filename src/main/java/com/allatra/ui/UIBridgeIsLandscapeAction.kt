/*
 * Tells JS whether the app is in landscape. It reads the current orientation from the application
 * resources' configuration and returns it through the callback as the string "true" or "false".
 */
package com.allatra.ui

import android.content.res.Configuration

import com.allatra.commons.appContext
import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc

import timber.log.Timber

/**
 * Action call JS to check the app is landscape mode
 * @see isLandscape
 */
class UIBridgeIsLandscapeAction(
    private val rawJson: String,
    private val parser: JSONParser
) {

    operator fun invoke() {
        Timber.tag(getCallerClass())
            .i("Execute ${getCallerFunc()}(${rawJson})")

        val dto = parser.fromJson(rawJson, CallbackDTO::class.java)
        // Only ORIENTATION_LANDSCAPE counts, so portrait or an undefined orientation both give
        // false.
        val isLandscape = appContext.resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE
        EngineCore.invokeCallback(dto, isLandscape.toString())
    }

}
