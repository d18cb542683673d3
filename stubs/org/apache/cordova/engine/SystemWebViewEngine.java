/* Stand-in for Apache Cordova's Android framework: see CordovaActivity. Pages open in the same WebView. */
package org.apache.cordova.engine;

import android.view.View;
import android.webkit.WebViewClient;

import org.apache.cordova.CordovaWebViewEngine;

public class SystemWebViewEngine implements CordovaWebViewEngine {

    private final SystemWebView mWebView;

    public SystemWebViewEngine(SystemWebView webView) {
        mWebView = webView;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public View getView() {
        return mWebView;
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }
}
