/*
 * Answers a JS bridge request for the screen configuration. It parses the raw JSON into a callback
 * descriptor, fills a ScreenConfDTO with the actual screen size in pixels plus the display density
 * and density DPI, and sends the DTO back as JSON through EngineCore.
 */
package com.allatra.ui

import com.allatra.commons.appContext
import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.ui.dto.bridge.ScreenConfDTO
import com.allatra.ui.utils.UIUtils

import timber.log.Timber

/**
 * Action call JS to get the screen config
 * @see getScreenConfig
 */
class UIBridgeGetScreenConfigAction(
    private val rawJson: String,
    private val parser: JSONParser
) {

    operator fun invoke() {
        Timber.tag(getCallerClass())
            .i("Execute ${getCallerFunc()}(${rawJson})")

        val dto = parser.fromJson(rawJson, CallbackDTO::class.java)

        val screenSize = UIUtils.getActualScreenSize(appContext)
        val displayMetrics = appContext.resources.displayMetrics
        val dim = ScreenConfDTO()
        dim.width = screenSize.x
        dim.height = screenSize.y
        // density is a scale factor and densityDpi is dots per inch; for example, a 320 dpi screen
        // gives 2.0 against Android's 160 dpi baseline.
        dim.scale = displayMetrics.density
        dim.dpi = displayMetrics.densityDpi

        EngineCore.invokeCallback(dto, StorageUtils.toJson(dim))
    }

}
