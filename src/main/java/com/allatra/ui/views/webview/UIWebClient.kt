/*
 * Sends a UIWebView's navigation state to its optional listeners. While a page loads, back,
 * forward and reload are reported as unavailable. When the page finishes, back and forward follow
 * the WebView's history and reload becomes available.
 */
package com.allatra.ui.views.webview

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal class UIWebClient(val uiWebView: UIWebView) : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        uiWebView.onBackAvailableListener?.invoke(false)
        uiWebView.onForwardAvailableListener?.invoke(false)
        uiWebView.onReloadAvailableListener?.invoke(false)
    }

    override fun onPageFinished(view: WebView, url: String) {
        uiWebView.onBackAvailableListener?.invoke(uiWebView.canGoBack())
        uiWebView.onForwardAvailableListener?.invoke(uiWebView.canGoForward())
        uiWebView.onReloadAvailableListener?.invoke(true)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Returning true keeps the WebView from loading intent: URLs, and nothing here opens them.
        // Other URLs load as usual.
        return url.startsWith("intent:")
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return request.url.toString().startsWith("intent:")
    }
}
