/*
 * Sets up a WebViewEngine's settings and clients and passes lifecycle events to EngineCore and to
 * the page's window.onResume and window.onPause. It also tracks focusability from incoming
 * intents. Construction registers onIntentReceived listeners on FlowCore that read isFocusable
 * from a JSON payload. Because webView is lateinit, initialize must run before any lifecycle
 * method.
 */
package com.allatra.webview

import com.allatra.commons.appContext
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.flow.FlowCore
import com.allatra.commons.utils.provideFileAccessSilently
import com.allatra.commons.utils.StorageUtils
import com.allatra.webview.chrome.DefaultWebChromeClient
import com.allatra.webview.client.DefaultWebViewClient
import com.allatra.webview.dto.WebEngineIntentDTO

class WebViewEngineHelper {
    /**
     * Assigned at the end of init and kept so setProgressListener can reach it.
     */
    private val chromeClient: DefaultWebChromeClient
    lateinit var webView: WebViewEngine
    /**
     * Defaults to false, so if no intent has set it before initialize runs, the view becomes
     * non-focusable.
     */
    private var isFocusable: Boolean = false

    fun initialize(webView: WebViewEngine) {
        this.webView = webView
        webView.settings.run {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = false
            setSupportZoom(false)
            builtInZoomControls = false
            domStorageEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            provideFileAccessSilently(this)
        }

        webView.webViewClient = DefaultWebViewClient()
        webView.webChromeClient = chromeClient

        // Read only here; a later intent does not change a view that is already initialized.
        if (!isFocusable) {
            webView.isFocusable = false
            webView.isFocusableInTouchMode = false
        }
    }

    fun onResume() {
        // restore reference in case of update
        EngineCore.registerEngine(null, webView)
        // Goes through WebViewEngine.loadUrl: the javascript: prefix is stripped, and if the view
        // is detached, the call waits in its queue.
        webView.loadUrl("javascript: window.onResume && window.onResume();")
    }

    fun onPause() {
        // clear reference to avoid memory leak
        EngineCore.unregisterEngine(null)
        webView.loadUrl("javascript: window.onPause && window.onPause();")
    }

    fun setProgressListener(progressListener: ((progress: Int) -> Unit)?) {
        chromeClient.progressListener = progressListener
    }

    init {
        FlowCore.addListener("onIntentReceived") { params ->
            params?.apply {
                if (params.containsKey("json")) {
                    // Throws ClassCastException if the json entry is not a String.
                    val jsonString = params["json"] as String
                    val dto =
                        StorageUtils.fromJson(jsonString, WebEngineIntentDTO::class.java)
                    this@WebViewEngineHelper.isFocusable = dto.isFocusable
                }
            }

            return@addListener true
        }

        // Registers a second listener with the same body as the one above.
        listenForIntent()
        chromeClient = DefaultWebChromeClient()
    }

    fun listenForIntent() {
        FlowCore.addListener("onIntentReceived") { params ->
            params?.apply {
                if (params.containsKey("json")) {
                    val jsonString = params["json"] as String
                    val dto =
                        StorageUtils.fromJson(jsonString, WebEngineIntentDTO::class.java)
                    this@WebViewEngineHelper.isFocusable = dto.isFocusable
                }
            }

            return@addListener true
        }
    }

    fun onWillClose(): Boolean {
        // Loads a blank page into the old view and frees its memory. Then the field points at a
        // new, unattached engine built on appContext; it gets no settings until initialize runs
        // again.
        webView.loadUrl("file:///android_asset/cloudapp/empty.html")
        webView.freeMemory()
        webView = WebViewEngine(appContext)
        return true
    }
}
