/* Stand-in for Apache Cordova's Android framework: see CordovaActivity. */
package org.apache.cordova;

import android.view.View;

public interface CordovaWebViewEngine {
    View getView();

    void loadUrl(String url);
}
