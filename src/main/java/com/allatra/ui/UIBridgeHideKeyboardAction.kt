/*
 * Handles the JS request to force the keyboard closed. It parses the callback descriptor and
 * captures the current screen manager, then switches to the main dispatcher, where
 * UIBridgeHideKeyboardLambda does the UI work.
 */
package com.allatra.ui

import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Action call JS to force hide the keyboard
 * @see hideKeyboard
 */
class UIBridgeHideKeyboardAction(
    private val rawJson: String,
    private val parser: JSONParser
) {

    suspend operator fun invoke() {
        Timber.tag(getCallerClass())
            .i("Execute ${getCallerFunc()}(${rawJson})")

        val dto = parser.fromJson(rawJson, CallbackDTO::class.java)
        // The screen manager is read before the coroutine starts, so the keyboard is hidden for
        // whichever screen was current when the request arrived.
        val screenManager = UICore.getCurrentScreenManager()
        GlobalScope.launch(coroutineContext + Dispatchers.Main) {
            UIBridgeHideKeyboardLambda(screenManager, dto)()
        }
    }

}
