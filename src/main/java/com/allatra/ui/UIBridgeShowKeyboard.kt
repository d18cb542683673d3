/*
 * Handles a show-keyboard bridge request: parses the JSON into a ShowKeyboardDTO, obtains the
 * current screen manager, then shows the keyboard for the DTO's target and fires the engine
 * callback.
 */
package com.allatra.ui

import com.allatra.commons.engine.EngineCore
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.ui.dto.bridge.ShowKeyboardDTO
import com.allatra.ui.utils.UIUtils
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

suspend fun executeShowKeyboard(rawJson: String, parser: JSONParser) {
  Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
  val dto = parser.fromJson(rawJson, ShowKeyboardDTO::class.java)
  // Suspends until a screen manager is available from UICore.
  val manager = UICore.getCurrentScreenManager()

  // Keeps the caller's context elements but forces the main dispatcher, since the keyboard is
  // shown on the UI thread.
  GlobalScope.launch(coroutineContext + Dispatchers.Main) {
    UIUtils.showKeyboardIfAble(manager, dto.target)
    EngineCore.invokeCallback(dto)
  }
}
