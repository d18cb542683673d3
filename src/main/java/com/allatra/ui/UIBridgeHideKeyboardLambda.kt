/*
 * Force-hides the soft keyboard from the screen manager's root view, then signals the JS callback
 * with no result value.
 */
package com.allatra.ui

import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.engine.EngineCore
import com.allatra.ui.screenmanager.ScreenManager
import com.allatra.ui.utils.UIUtils

internal class UIBridgeHideKeyboardLambda(
    private val screenManager: ScreenManager,
    private val dto: CallbackDTO
) {

    operator fun invoke() {
        UIUtils.hideKeyboardForced(screenManager.root)
        EngineCore.invokeCallback(dto)
    }

}
