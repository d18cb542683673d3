/*
 * Builds the splash screen setup. `init` registers a listener that writes fixed splash flags into
 * each launcher intent map, and `getBridge` returns `SplashBridge`. `splashConfigFlow` reads an
 * index asset that maps keys to asset paths, loads and parses each path into a `SplashConfig` on
 * the IO dispatcher, and hands the map to `ensureConfig`. That function returns the "default"
 * entry, changed in place with the target's values merged over it and missing transitions filled
 * in.
 */
package com.allatra.ui.splash

import android.app.Application

import com.google.gson.internal.LinkedTreeMap
import com.allatra.commons.appContext
import com.allatra.commons.engine.Bridge
import com.allatra.commons.flow.FlowCore
import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.ui.utils.DataUtils
import com.allatra.ui.utils.UIParser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

import timber.log.Timber

private const val DEFAULT_SPLASH_KEY = "default"
const val DISPLAY_SPLASH = "displaySplash"
const val HIDE_MANAGED_BY_ENGINE = "progressHideManagedByJs"
const val PROGRESS_LIMIT = "progressLimit"

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {
    // Adds the splash parameters to every launcher intent
    FlowCore.addListener("onPrepareLauncherIntent") {
        (it as LinkedTreeMap<String, String>).apply {
            put(PROGRESS_LIMIT, "90")
            put(DISPLAY_SPLASH, "true")
            put(HIDE_MANAGED_BY_ENGINE, "true")
        }
        false
    }
}

fun getBridge(): Bridge = SplashBridge

/**
 * The flow emits exactly one value, built from the index file name it is seeded with.
 */
suspend fun splashConfigFlow(splashConfigIndexFile: String, splashKey: String?): Flow<SplashConfig?> = flowOf(splashConfigIndexFile)
        .map { StorageUtils.loadStringFromAssets(it) }
        .map { StorageUtils.parseAsMap(it) }
        .map { rawMap ->
            rawMap
                    .asSequence()
                    .map { entry ->
                        entry.key to StorageUtils.loadStringFromAssets(entry.value)
                    }
                    .map { pair ->
                        pair.first to UIParser.fromJson(pair.second, SplashConfig::class.java)
                    }.toMap()
        }
        .map { ensureConfig(splashKey, it) }
        .flowOn(Dispatchers.IO)

private fun ensureConfig(splashKey: String?, configMap: Map<String, SplashConfig>): SplashConfig? {
    if (Assertions.assertFalse(configMap.isEmpty(), "Splash config file is empty!")) {
        return null
    }

    val packageName = appContext.packageName
    // A non-empty map without a "default" key throws `NullPointerException` here.
    val defaultConfig = configMap[DEFAULT_SPLASH_KEY]!!
    defaultConfig.screenId = DEFAULT_SPLASH_KEY
    // For example, with index keys "default" and "example" and package "com.example.app", a null
    // key selects "example".
    val target = if (splashKey.isNullOrEmpty()) getMapKeyForPackageIfAble(configMap, packageName) else splashKey
    Timber.d("Ensure config for: [$target] $packageName")

    val targetPageParams = if (target != null) configMap[target] else null
    if (targetPageParams != null) {
        // Target values are merged into the default; an unknown target key keeps the default.
        DataUtils.merge(defaultConfig, targetPageParams, false)
        // `screenId` is only replaced when the target resolves to an entry, so it stays "default"
        // otherwise.
        defaultConfig.screenId = target
    }

    if (defaultConfig.transition.isNullOrEmpty()) {
        defaultConfig.transition = "instant"
    }

    if (defaultConfig.leaveTransition.isNullOrEmpty()) {
        defaultConfig.leaveTransition = "silent"
    }

    return defaultConfig
}

// First config key that is part of the application package name
private fun getMapKeyForPackageIfAble(configMap: Map<String, SplashConfig>, packageName: String): String? {
    return configMap.entries
            .firstOrNull {
                // Substring match, not prefix, so key "app" also matches "com.application.x"; map
                // order decides between several matches.
                packageName.contains(it.key)
            }?.key
}
