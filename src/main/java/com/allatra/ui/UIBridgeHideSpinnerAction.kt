/*
 * Handles the JS request to hide the progress spinner. It parses the callback descriptor,
 * dismisses the progress dialog and invokes the callback without a value. Unlike the keyboard
 * action, it runs on the calling thread with no switch to the main dispatcher.
 */
package com.allatra.ui

import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.ui.utils.hideProgressDialog

import timber.log.Timber

/**
 * Action call JS to hide spinner
 * @see hideSpinner
 */
class UIBridgeHideSpinnerAction(
    private val rawJson: String,
    private val parser: JSONParser
) {

    operator fun invoke() {
        Timber.tag(getCallerClass())
            .i("Execute ${getCallerFunc()}(${rawJson})")

        val dto = parser.fromJson(rawJson, CallbackDTO::class.java)
        hideProgressDialog()
        EngineCore.invokeCallback(dto)
    }

}
