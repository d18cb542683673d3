/*
 * Attaches the root described by the incoming JSON to the current screen, then reports completion
 * through EngineCore.invokeCallback. The screen manager is fetched on the calling coroutine. The
 * injection and the callback run later in a coroutine launched on Dispatchers.Main.
 */
package com.allatra.ui

import android.view.ViewGroup

import com.allatra.commons.engine.EngineCore
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.ui.dto.bridge.SetupRootDTO

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Задача для назначения корневого узла для текущего экрана
 *
 * @see SetupRootDTO
 */
suspend fun setupRootTask(rawJson: String, parser: JSONParser) {
    Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
    val dto: SetupRootDTO = parser.fromJson(rawJson, SetupRootDTO::class.java)
    val manager = UICore.getCurrentScreenManager()
    GlobalScope.launch(coroutineContext + Dispatchers.Main) {
        // The cast requires the current root to have a ViewGroup parent; otherwise it throws and
        // the callback is skipped.
        dto.data.injectData(manager.getRoot().parent as ViewGroup, manager.getRoot())
        EngineCore.invokeCallback(dto)
    }
}
