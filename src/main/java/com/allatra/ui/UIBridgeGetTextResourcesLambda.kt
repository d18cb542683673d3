/*
 * Looks up the requested screen's text resources on the main thread and returns them as JSON to
 * the JS callback.
 */
package com.allatra.ui

import com.allatra.commons.engine.EngineCore
import com.allatra.commons.utils.StorageUtils
import com.allatra.ui.dto.bridge.GetTextResourcesDTO
import com.allatra.ui.screenmanager.ScreenManager

internal class UIBridgeGetTextResourcesLambda(
    private val screenManager: ScreenManager,
    private val dto: GetTextResourcesDTO
) {

    operator fun invoke() {
        // A missing screen, resource node or text provider yields null, which is still handed to
        // mapToJson.
        val resources = screenManager.getScreen(dto.screenId)?.resourceNode?.textProvider?.resources
        EngineCore.invokeCallback(dto, StorageUtils.mapToJson(resources))
    }

}
