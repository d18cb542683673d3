/*
 * Hosts a Cordova web view inside a custom layout, loads the URL passed in the launching intent,
 * and exposes a JavaScript bridge that lets page script close the activity. Cordova's init calls
 * makeWebView and createViews, so the layout must be set before init runs.
 */
package com.allatra;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class CordovaWithLayoutActivity extends CordovaActivity {

    JavaScriptInterface jsInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before init, because makeWebView looks up the web view in this layout.
        setContentView(R.layout.activity_cordova_with_layout);

        super.init();
        launchUrl = getIntent().getStringExtra("URL");
        loadUrl(launchUrl);

        jsInterface = new JavaScriptInterface(this);

        //register jsinterface object
        WebView webView = (WebView) appView.getEngine().getView();
        // Page script reaches this object as window.allatraBridge, and only its
        // JavascriptInterface-annotated methods are callable.
        webView.addJavascriptInterface(jsInterface, "allatraBridge");
    }

    @Override
    protected CordovaWebView makeWebView() {
        SystemWebView webView= (SystemWebView)findViewById(R.id.cordovaWebView);
        return (new CordovaWebViewImpl(new SystemWebViewEngine(webView)));
    }

    @Override
    protected void createViews() {
        // The view already sits in the layout, so this only requests focus instead of building the
        // content view.
        appView.getView().requestFocusFromTouch();
    }

    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /** Closes this activity from the web page */
        @JavascriptInterface
        public void closeActivity(){
            // This finishes the outer activity, and the call arrives on the WebView's bridge
            // thread rather than the UI thread.
            finish();
        }
    }
}
