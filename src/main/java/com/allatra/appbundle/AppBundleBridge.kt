/*
 * Exposes bundle checks and installs to JavaScript through WebView's JavascriptInterface. Each
 * method parses the raw JSON string with CommonJSONParser into a request object and logs the call.
 * isBundleInstalled answers directly on the calling thread. getInstalledBundles and installBundles
 * run in GlobalScope on the IO dispatcher, return the launched Job, and reply through
 * EngineCore.invokeCallback with the parsed request as the first argument.
 */
package com.allatra.appbundle

import android.webkit.JavascriptInterface
import com.allatra.appbundle.dto.GetInstalledBundlesDTO
import com.allatra.appbundle.dto.InstallBundlesDTO
import com.allatra.appbundle.dto.InstalledBundlesDTO
import com.allatra.appbundle.dto.IsBundleInstalledDTO
import com.allatra.commons.bridge.dto.ErrorDTO
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

object AppBundleBridge : Bridge {

    override fun name() = "AppBundleBridge"

    @JavascriptInterface
    fun isBundleInstalled(rawJson: String): Boolean {
        val parser: JSONParser = CommonJSONParser
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        return parser
            .fromJson(rawJson, IsBundleInstalledDTO::class.java)
            .run { isInstalled(this.bundle) }
    }

    @JavascriptInterface
    fun getInstalledBundles(rawJson: String): Job {
        val parser: JSONParser = CommonJSONParser
        // The exception handler is built from the raw JSON. The returned Job lets the caller
        // follow or cancel the work.
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            // The filter keeps the requested order. For example, asking for [a, b, c] when only c
            // and a are installed answers [a, c].
            parser.fromJson(rawJson, GetInstalledBundlesDTO::class.java).run {
                // Answers the asked bundles that are installed.
                EngineCore.invokeCallback(this, InstalledBundlesDTO(bundles.filter { isInstalled(it) }))
            }
        }
    }

    @JavascriptInterface
    fun installBundles(rawJson: String): Job {
        val parser: JSONParser = CommonJSONParser
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            parser.fromJson(rawJson, InstallBundlesDTO::class.java).run {
                // The lambda runs when the install task completes, through the listener that
                // installBundle registers. It may therefore run after this coroutine has ended.
                installBundle(bundles) { success ->
                    // 0 reports success, 1 reports a failed install
                    EngineCore.invokeCallback(this, ErrorDTO(when (success) {
                        true -> 0
                        false -> 1
                    }))
                }
            }
        }
    }

}
