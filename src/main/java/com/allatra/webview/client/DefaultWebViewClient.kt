/*
 * A WebViewClient that adds nothing to the platform's default behavior.
 */
package com.allatra.webview.client

import android.webkit.WebViewClient

class DefaultWebViewClient : WebViewClient()
