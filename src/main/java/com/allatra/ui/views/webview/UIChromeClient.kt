/*
 * Copies page-load progress onto the UIWebView's optional progress bar, and hides the bar at 100
 * and shows it for lower values.
 */
package com.allatra.ui.views.webview

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.allatra.ui.views.progress.setProgressCompat

internal class UIChromeClient(val uiWebView: UIWebView) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, progress: Int) {
        uiWebView.progressBar?.run {
            setProgressCompat(progress, true)
            visibility = if (progress == 100) View.GONE else View.VISIBLE
        }
    }
}
