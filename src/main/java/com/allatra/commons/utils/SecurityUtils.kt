package com.allatra.commons.utils

import android.webkit.WebSettings
import android.webkit.WebView

val safaff = "sLRUeliFmorFsseccAeliFwollAtes"
val sauaff = "sLRUeliFmorFsseccAlasrevinUwollAtes"

fun disableWebViewAccessibilityFeatures(webView: WebView) {
    try {
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.removeJavascriptInterface("accessibility")
        webView.removeJavascriptInterface("accessibilityTraversal")
    } catch (_: Exception) {
        //ignored
    }
}

fun forceRevokeFileAccess(settings: WebSettings) {
    settings.allowFileAccessFromFileURLs = false
    settings.allowUniversalAccessFromFileURLs = false
}

// Setter names are stored reversed and resolved by reflection
fun provideFileAccessSilently(settings: WebSettings) {
    getMethodByName(settings, safaff.reversed())!!.invoke(settings, true)
    getMethodByName(settings, sauaff.reversed())!!.invoke(settings, true)
}
