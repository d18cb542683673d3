/*
 * Exposes JavaScript-callable entry points that start and tear down the main Flutter engine and
 * its fragment inside the current host activity. startFlutter parses the request on the IO
 * dispatcher, stores splash data and makes sure an engine is cached under the main id, creating
 * one first if needed. doStartFlutter then pushes a fragment on the Main dispatcher and registers
 * a detach listener that sends the caller's finish callback. destroyFlutterEngine either removes
 * the engine at once or waits for the matching fragment's detach event, and replies to the caller
 * on both paths.
 */
package com.allatra.flutterwrapper

import android.app.Activity
import android.webkit.JavascriptInterface
import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.flow.FlowCore
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.flutterwrapper.dto.SplashDTO
import com.allatra.flutterwrapper.dto.StartFlutterDTO
import com.allatra.lifecycle.LifeCycleMonitor
import com.allatra.lifecycle.PrimaryFragment
import com.allatra.lifecycle.PrimaryFragmentHost
import com.allatra.ui.utils.UIParser
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber

object FlutterBridge : Bridge {
    override suspend fun purge() {

    }

    /**
     * Returns the launched Job at once, so the JavaScript caller does not wait for the screen;
     * failures go to a handler built from the raw JSON.
     */
    @JavascriptInterface
    fun startFlutter(rawJson: String): Job = GlobalScope.launch(
        Dispatchers.IO + defaultExceptionHandler(rawJson)
    ) {
        Timber.tag(getCallerClass())
            .i("Execute ${getCallerFunc()}($rawJson)")

        val startFlutterDTO =
            (UIParser as JSONParser).fromJson(rawJson, StartFlutterDTO::class.java)
        // Captured before any wait for engine creation, so the fragment goes into the activity
        // that was current at call time.
        val currentActivity = LifeCycleMonitor.getCurrentActivity()
        // Swaps in the Main dispatcher for fragment work on the UI thread and keeps this
        // coroutine's exception handler, but not its Job, which may complete before the engine.
        val thisContext = coroutineContext.minusKey(Job) + Dispatchers.Main
        splashDTO = SplashDTO(lottieData = startFlutterDTO.lottieData, text = startFlutterDTO.text)

        // initialRoute is only used when creating an engine, so an engine that is already cached
        // keeps its own route.
        if (isHasCachedFlutterEngine(FLUTTER_MAIN_PARENT_HASH)) {
            doStartFlutter(currentActivity, startFlutterDTO, thisContext)
        } else {
            val flutterEngine =
                createFlutterEngine(FLUTTER_MAIN_PARENT_HASH, startFlutterDTO.initialRoute)
            // invokeOnCompletion fires on any completion, including failure or cancellation, so
            // the push is attempted whatever the outcome.
            flutterEngine.invokeOnCompletion {
                doStartFlutter(currentActivity, startFlutterDTO, thisContext)
            }
        }
    }

    /**
     * Runs on the given context (Main plus the request's exception handler) and does nothing when
     * the activity is not a PrimaryFragmentHost.
     */
    private fun doStartFlutter(
        currentActivity: Activity,
        startFlutterDTO: StartFlutterDTO,
        context: CoroutineContext
    ) {
        GlobalScope.launch(context) {
            if (currentActivity is PrimaryFragmentHost) {
                // Only one QFlutterFragment per host is allowed; the helpers must be non-null
                // here, or the throw goes to the exception handler.
                if (currentActivity.fragmentedActivityHelper!!.containsInstanceOf(QFlutterFragment::class.java)) {
                    Assertions.fail("Flutter fragment already exist inside host activity")
                    // cancel only marks the coroutine as cancelled; the return is what skips the
                    // push and the listener.
                    this.cancel()
                    return@launch
                }

                val flutterFragment =
                    QFlutterFragment.createWithCachedEngine(FLUTTER_MAIN_PARENT_HASH) as PrimaryFragment
                currentActivity.primaryFragmentHostHelper!!.pushPrimaryFragment(flutterFragment)

                // Report the finish callback once the main Flutter fragment is detached
                FlowCore.addListener("OnFlutterFragmentDetached") { flowParams ->
                    if (flowParams?.get("flowParamEngineId") == FLUTTER_MAIN_PARENT_HASH) {
                        // A new listener is added on each successful push; it answers only the
                        // main engine's detach event, pairing onFinishCallback with the requesting
                        // engineId.
                        EngineCore.invokeCallback(
                            CallbackDTO(
                                callback = startFlutterDTO.onFinishCallback,
                                engineId = startFlutterDTO.engineId
                            )
                        )
                        true
                    } else {
                        false
                    }
                }
            }
        }
    }

    @JavascriptInterface
    fun destroyFlutterEngine(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val callbackDTO: CallbackDTO =
                (CommonJSONParser as JSONParser).fromJson(rawJson, CallbackDTO::class.java)
            val currentActivity = LifeCycleMonitor.getCurrentActivity()
            // If the activity is not a host, or no fragment bound to the main id is found, the
            // engine is removed immediately.
            val flutterFragment = (currentActivity as? PrimaryFragmentHost)
                ?.fragmentedActivityHelper
                ?.singleOrNullInstanceOf(QFlutterFragment::class.java)
                ?.takeIf { it.parentHashArg == FLUTTER_MAIN_PARENT_HASH }

            if (flutterFragment == null) {
                removeFlutterEngine(FLUTTER_MAIN_PARENT_HASH)
            } else {
                // Defer engine removal until the fragment using it is detached
                FlowCore.addListener("OnFlutterFragmentDetached") { flowParams ->
                    if (flowParams?.get("flowParamEngineId") == FLUTTER_MAIN_PARENT_HASH) {
                        // The listener lambda runs outside this coroutine, so removal starts in a
                        // new one on the default dispatcher without the request's exception
                        // handler.
                        GlobalScope.launch {
                            removeFlutterEngine(FLUTTER_MAIN_PARENT_HASH)
                        }
                        true
                    } else {
                        false
                    }
                }
            }

            // Reached on both branches, so in the deferred case the callback fires before the
            // engine is actually removed.
            EngineCore.invokeCallback(callbackDTO)
        }

    override fun name(): String {
        return "FlutterBridge"
    }
}
