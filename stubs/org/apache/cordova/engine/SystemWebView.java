/* Stand-in for Apache Cordova's Android framework: see CordovaActivity. The platform's WebView. */
package org.apache.cordova.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SystemWebView extends WebView {
    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
