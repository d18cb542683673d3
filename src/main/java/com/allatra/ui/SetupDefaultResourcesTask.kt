/*
 * Loads locale text and image resources listed in the incoming JSON, pushes them into the current
 * screen's resource node, and then answers the caller. The loading runs on the caller's coroutine.
 * The node update, the manager notification and the callback run in order on Dispatchers.Main.
 */
package com.allatra.ui

import com.allatra.commons.engine.EngineCore
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.ui.dto.bridge.ResourcesDTO
import com.allatra.ui.utils.ImageRepository
import com.allatra.ui.utils.TextRepository

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Задача для загрузки ресурсов текущей локали
 *
 * @see ResourcesDTO
 */
suspend fun setupDefaultResourcesTask(rawJson: String, parser: JSONParser) {
    Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
    val dto: ResourcesDTO = parser.fromJson(rawJson, ResourcesDTO::class.java)
    // Any non-null locale clears the text cache, even when no directories follow. If either
    // directory list is null or empty, the matching data field keeps its parsed value.
    if (dto.locale != null) {
        TextRepository.clearTextCache()
    }
    if (!dto.localeDirectories.isNullOrEmpty()) {
        dto.localesData = TextRepository.loadTextResources(dto.locale, dto.localeDirectories)
    }
    if (!dto.imageDirectories.isNullOrEmpty()) {
        dto.imageData = ImageRepository.mapImageResources(dto.imageDirectories)
    }
    val manager = UICore.getCurrentScreenManager()
    // The caller's Job, taken from coroutineContext, becomes this coroutine's parent, so
    // cancelling the caller also cancels the update.
    GlobalScope.launch(coroutineContext + Dispatchers.Main) {
        val resourceNode = manager.getResourceNode()
        resourceNode.textProvider.locale = dto.locale
        resourceNode.textProvider.addResources(dto.localesData)
        resourceNode.imageProvider.addResources(dto.imageData)
        dto.statusBarPojo?.let { statusBarPojo ->
            resourceNode.statusBarPojo = statusBarPojo
        }
        manager.notifyResourcesUpdated()
        EngineCore.invokeCallback(dto)
    }
}
