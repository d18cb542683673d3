/*
 * A WebView that also acts as an Engine. Scripts and URLs sent through loadUrl run on the main
 * thread while the view is attached, and wait in a queue while it is detached. On the next attach,
 * the engine reports itself to EngineCore and replays the queued entries in order. invokeCallback
 * and notifySubscription turn a callback DTO into a script and send it through the same loadUrl
 * path.
 */
package com.allatra.webview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.webkit.WebView

import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.Engine
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.arrayToScript
import com.allatra.commons.utils.disableWebViewAccessibilityFeatures
import com.allatra.commons.utils.assertions.Assertions

import java.util.LinkedList

import kotlin.text.replaceFirst
import kotlin.text.startsWith

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

class WebViewEngine : WebView, Engine {
    /**
     * Entries waiting for the next attach. Guarded by synchronized on the list, because both
     * loadUrl and onAttachedToWindow change it.
     */
    private val queue = LinkedList<String>()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Timber.d("WebViewEngine:[${Integer.toHexString(hashCode())}] attached")
        disableWebViewAccessibilityFeatures(this)
        // since engine has been attached back, notify core and then execute any delayed call.
        EngineCore.onEngineCreated(this)
        // Replays under the lock through call, which does not queue again. Clearing afterwards
        // keeps each entry from running twice.
        synchronized(queue) {
            queue.forEach {
                Timber.d("[${Integer.toHexString(hashCode())}] Execute Delayed call $it")
                call(it)
            }
            queue.clear()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Timber.d("WebViewEngine:[${Integer.toHexString(hashCode())}] detached")
    }

    override fun addBridge(
        bridge: Bridge,
        name: String
    ) {
        super.addJavascriptInterface(bridge, name)
    }

    override fun invokeCallback(
        dto: CallbackDTO,
        params: Array<String>
    ) {
        // The !! throws NullPointerException if dto.callback is null.
        val url = arrayToScript(
            dto.callback!!,
            params
        )
        loadUrl(url)
    }

    override fun notifySubscription(
        eventName: String,
        dto: CallbackDTO,
        params: Array<String>
    ) {
        // eventName is not used, so a subscription is delivered exactly like a plain callback.
        invokeCallback(
            dto,
            params
        )
    }

    override fun clearCache() {
        // The true argument also clears on-disk cache files. Posting to Main lets callers on any
        // thread use this.
        GlobalScope.launch(Dispatchers.Main) { super.clearCache(true) }
    }

    override fun loadUrl(script: String) {
        // Checking and enqueuing under one lock means an attach cannot replay the queue between
        // the check and the add, so no script is lost.
        val queued = synchronized(queue) {
            if (isAttachedToWindow.not()) {
                Timber.d("[${Integer.toHexString(hashCode())}] Delay call $script")
                // queued until the engine is attached again
                queue += script
                true
            } else {
                false
            }
        }
        if (queued.not()) {
            // Posted to Main rather than run inline, because call asserts the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                call(script)
            }
        }
    }

    private fun call(url: String) {
        Assertions.assertMainThread()
        // For example, "javascript:foo()" is evaluated as "foo()" and its result is dropped; any
        // other string is loaded as a page.
        if (url.startsWith("javascript:")) {
            super.evaluateJavascript(url.replaceFirst("javascript:", ""), null)
        } else {
            super.loadUrl(url)
        }
        // Reapplied after every load or script.
        setBackgroundColor(Color.TRANSPARENT)
    }
}
