/*
 * Lets page JavaScript drive the splash screen of whichever activity is current. Each exposed
 * method launches a coroutine in GlobalScope on the main dispatcher, logs the call, fetches the
 * current activity from LifeCycleMonitor and acts on its splashHelper only when that activity
 * implements Splashy, otherwise doing nothing. The Job is returned to the caller at once, before
 * the work runs.
 */
package com.allatra.ui.splash

import android.webkit.JavascriptInterface
import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.lifecycle.LifeCycleMonitor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

object SplashBridge : Bridge {
    @JavascriptInterface
    fun setProgress(progress: Int): Job {
        // Hopping to Dispatchers.Main lets the helper touch views, since JavaScript interface
        // calls do not arrive on the UI thread.
        return GlobalScope.launch(Dispatchers.Main + defaultExceptionHandler("{}")) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}(${"{}"})")
            val dto = CommonJSONParser.fromJson("{}", CallbackDTO::class.java)
            // The activity is looked up when the coroutine runs, not at the moment JavaScript made
            // the call.
            val activity = LifeCycleMonitor.getCurrentActivity()
            if (activity is Splashy) {
                activity.splashHelper.setBusinessLogicLoadingProgress(progress)
            }
        }
    }

    @JavascriptInterface
    fun endProgress(): Job {
        return GlobalScope.launch(Dispatchers.Main + defaultExceptionHandler("{}")) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}(${"{}"})")
            val dto = CommonJSONParser.fromJson("{}", CallbackDTO::class.java)
            val activity = LifeCycleMonitor.getCurrentActivity()
            if (activity is Splashy) {
                activity.splashHelper.hide()
            }
        }
    }

    @JavascriptInterface
    fun showProgressError(message: String): Job {
        return GlobalScope.launch(Dispatchers.Main + defaultExceptionHandler("{}")) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}(${"{}"})")
            val dto = CommonJSONParser.fromJson("{}", CallbackDTO::class.java)
            val activity = LifeCycleMonitor.getCurrentActivity()
            if (activity is Splashy) {
                activity.splashHelper.showError(message)
            }
        }
    }

    /**
     * Adds nothing to the Bridge default purge.
     */
    override suspend fun purge() {
        super.purge()
    }

    override fun name(): String {
        return "SplashBridge"
    }
}
