/* Stand-in for Apache Cordova's Android framework (no registry here serves it): only the members the project calls.
   An activity that shows web pages in the WebView that makeWebView gives, with JavaScript on. */
package org.apache.cordova;

import android.app.Activity;

public class CordovaActivity extends Activity {

    protected CordovaWebView appView;
    protected String launchUrl;

    protected void init() {
        appView = makeWebView();
        createViews();
    }

    protected CordovaWebView makeWebView() {
        throw new UnsupportedOperationException("Give the activity's WebView");
    }

    protected void createViews() {
    }

    public void loadUrl(String url) {
        appView.loadUrl(url);
    }
}
