/*
 * Keeps Flutter engines in FlutterEngineCache under FLUTTER_ENGINE_ID plus a parent hash, and
 * registers the Flutter fragment factory. Engines are created and removed on the main thread,
 * either directly or through coroutines launched with Dispatchers.Main.
 * executeAfterFlutterActivityDestroying runs a callback at once, or waits for a QFlutterActivity
 * destroy event if one is alive.
 */
package com.allatra.flutterwrapper

import android.app.Application
import com.allatra.commons.appContext
import com.allatra.commons.engine.Bridge
import com.allatra.commons.flow.FlowCore
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.flutterwrapper.dto.SplashDTO
import com.allatra.lifecycle.LifeCycleMonitor
import com.allatra.lifecycle.uiComponentFactories
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

const val FLUTTER_ENGINE_ID = "flutter"

var splashDTO: SplashDTO? = null

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {
    // Registers the fragment factory under "Flutter"; application, isDebug and params are not
    // read.
    uiComponentFactories["Flutter"] = { component ->
        QFlutterFragment.create(component)
    }
}

val bridge: Bridge
    get() = FlutterBridge

/**
 * True only when the cache has the id and returns a non-null engine for it; for hash "a3" the id
 * is "fluttera3".
 */
fun isHasCachedFlutterEngine(parentHash: String) =
    FlutterEngineCache.getInstance().contains(FLUTTER_ENGINE_ID + parentHash) &&
            FlutterEngineCache.getInstance().get(FLUTTER_ENGINE_ID + parentHash) != null

fun qFlutterEngineId(parentHash: String) = FLUTTER_ENGINE_ID + parentHash

suspend fun createFlutterEngine(parentHash: String, initialRoute: String?): Job =
    GlobalScope.launch(coroutineContext + Dispatchers.Main) {
        createFlutterEngineSync(parentHash, initialRoute)
    }

fun createFlutterEngineIfNeeded(parentHash: String, initialRoute: String?) {
    // Skipped when an engine is already cached, so repeated calls keep the existing engine.
    if (!isHasCachedFlutterEngine(parentHash)) {
        createFlutterEngineSync(parentHash, initialRoute)
    }
}

fun createFlutterEngineSync(parentHash: String, initialRoute: String?) {
    val engineId = FLUTTER_ENGINE_ID + parentHash
    Assertions.assertMainThread()
    val engine = FlutterEngine(appContext)
    // The initial route only takes effect if it is set before the Dart entrypoint runs.
    if (initialRoute != null) {
        engine.navigationChannel.setInitialRoute(initialRoute)
    }
    engine.dartExecutor.executeDartEntrypoint(
        DartExecutor.DartEntrypoint.createDefault()
    )
    FlutterEngineCache.getInstance()
        .put(engineId, engine)
}

suspend fun removeFlutterEngine(parentHash: String): Job =
    GlobalScope.launch(coroutineContext + Dispatchers.Main) {
        val engine = FlutterEngineCache.getInstance().get(FLUTTER_ENGINE_ID + parentHash)
        engine?.destroy()
        FlutterEngineCache.getInstance().remove(FLUTTER_ENGINE_ID + parentHash)
    }

fun executeAfterFlutterActivityDestroying(callback: () -> Unit) {
    // With no live QFlutterActivity the callback runs at once; otherwise it waits for an onDestroy
    // event.
    if (LifeCycleMonitor.getLastInstanceOf(QFlutterActivity::class.java) == null) {
        callback()
    } else {
        FlowCore.addListener("onDestroy") {
            // Returns true only after the destroyed activity matched QFlutterActivity and the
            // callback ran.
            if (it!!["activityType"] == QFlutterActivity::class.java) {
                callback()
                true
            } else {
                false
            }
        }
    }
}
