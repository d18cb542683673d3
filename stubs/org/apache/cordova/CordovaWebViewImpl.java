/* Stand-in for Apache Cordova's Android framework: see CordovaActivity. */
package org.apache.cordova;

import android.view.View;

public class CordovaWebViewImpl implements CordovaWebView {

    private final CordovaWebViewEngine mEngine;

    public CordovaWebViewImpl(CordovaWebViewEngine engine) {
        mEngine = engine;
    }

    @Override
    public CordovaWebViewEngine getEngine() {
        return mEngine;
    }

    @Override
    public View getView() {
        return mEngine.getView();
    }

    @Override
    public void loadUrl(String url) {
        // The URL goes straight to the engine, without Cordova's load-timeout handling.
        mEngine.loadUrl(url);
    }
}
