/* Stand-in for Apache Cordova's Android framework: see CordovaActivity. */
package org.apache.cordova;

import android.view.View;

public interface CordovaWebView {
    CordovaWebViewEngine getEngine();

    View getView();

    void loadUrl(String url);
}
