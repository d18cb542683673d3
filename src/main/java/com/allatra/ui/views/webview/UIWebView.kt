/*
 * A WebView that sets itself up when constructed. It enables JavaScript and DOM storage, turns off
 * zoom and multiple windows, and calls forceRevokeFileAccess and
 * disableWebViewAccessibilityFeatures. It then installs UIWebClient and UIChromeClient, which read
 * progressBar and the three availability listeners that the owner assigns later.
 */
package com.allatra.ui.views.webview

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import com.allatra.commons.utils.disableWebViewAccessibilityFeatures
import com.allatra.commons.utils.forceRevokeFileAccess
import android.webkit.WebView

class UIWebView(context: Context) : WebView(context) {
    init {
        selfConfigurate()
    }

    var progressBar: ProgressBar? = null
        set(value) {
            // A max of 100 lets the 0 to 100 progress values fill the bar exactly; a null bar is
            // stored as it is.
            value?.max = 100
            field = value
        }

    var onBackAvailableListener: ((Boolean) -> Unit)? = null
    var onForwardAvailableListener: ((Boolean) -> Unit)? = null
    var onReloadAvailableListener: ((Boolean) -> Unit)? = null

    private fun selfConfigurate() {
        settings.run {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            isScrollbarFadingEnabled = true
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            setSupportZoom(false)
            builtInZoomControls = false
            setSupportMultipleWindows(false)
            domStorageEnabled = true
        }

        forceRevokeFileAccess(settings)

        disableWebViewAccessibilityFeatures(this)

        webViewClient = UIWebClient(this)
        webChromeClient = UIChromeClient(this)
    }
}
