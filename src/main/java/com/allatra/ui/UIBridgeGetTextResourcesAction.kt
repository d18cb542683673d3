/*
 * Handles the JS request for a screen's text resources. It parses the request, captures the
 * current screen manager, then launches a main-thread coroutine in which
 * UIBridgeGetTextResourcesLambda reads the resources and answers the callback.
 */
package com.allatra.ui

import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.ui.dto.bridge.GetTextResourcesDTO

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Action call JS to get the text resources
 * @see getTextResources
 */
class UIBridgeGetTextResourcesAction(
    private val rawJson: String,
    private val parser: JSONParser
) {

    suspend operator fun invoke() {
        Timber.tag(getCallerClass())
            .i("Execute ${getCallerFunc()}(${rawJson})")

        val dto = parser.fromJson(rawJson, GetTextResourcesDTO::class.java)
        val screenManager = UICore.getCurrentScreenManager()
        // invoke returns once the coroutine is launched. The caller's context, including its Job,
        // is passed on, so the work runs as a child of that job on the main dispatcher.
        GlobalScope.launch(coroutineContext + Dispatchers.Main) {
            UIBridgeGetTextResourcesLambda(screenManager, dto)()
        }
    }

}
