/*
 * String constants naming WebView navigation commands; source-only retention means the annotation
 * has no runtime effect.
 */
package com.allatra.ui.views.webview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BrowserAction {
    String BrowserActionGoBack = "goBack";
    String BrowserActionGoForward = "goForward";
    String BrowserActionReload = "reload";
}
