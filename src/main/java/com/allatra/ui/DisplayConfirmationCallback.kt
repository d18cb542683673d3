/*
 * Turns a confirmation-dialog button number into an engine callback: the matching button's
 * callback string from the DTO is wrapped with the DTO's engineId in a CallbackDTO and passed to
 * EngineCore.
 */
package com.allatra.ui

import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.engine.EngineCore
import com.allatra.ui.dto.bridge.DisplayConfirmationDTO

internal class DisplayConfirmationCallback(private val dto: DisplayConfirmationDTO) : (Int) -> Unit {
    // Buttons are numbered 1 to 3; other values are ignored.
    override fun invoke(which: Int) {
        when(which) {
            1 -> dto.button1_callback.invokeCallback()
            2 -> dto.button2_callback.invokeCallback()
            3 -> dto.button3_callback.invokeCallback()
        }
    }

    private fun String?.invokeCallback() = EngineCore.invokeCallback(CallbackDTO(this, dto.engineId))
}
