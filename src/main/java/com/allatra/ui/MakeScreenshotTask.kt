/*
 * Reads a callback descriptor from the incoming JSON, captures the current screen, and sends the
 * capture back to the caller through EngineCore.invokeCallback, all on the caller's coroutine.
 */
package com.allatra.ui

import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.commons.utils.StrUtils
import com.allatra.ui.utils.getScreenshot

import timber.log.Timber

/**
 * Задача для скриншота экрана
 *
 * Кодируется в base64
 */
suspend fun makeScreenshotTask(rawJson: String, parser: JSONParser) {
    Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
    val dto: CallbackDTO = parser.fromJson(rawJson, CallbackDTO::class.java)
    val photo = getScreenshot()
    // The capture goes through StrUtils.addQuotes before it becomes the callback payload.
    val result = StrUtils.addQuotes(photo)
    EngineCore.invokeCallback(dto, result)
}
