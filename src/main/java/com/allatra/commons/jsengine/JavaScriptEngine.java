/*
 * Operations a page host must offer: loading urls, running script, clearing cache and exposing
 * Java objects.
 */
package com.allatra.commons.jsengine;

public interface JavaScriptEngine {
    void loadUrl(String url);

    void callJS(String script);

    void clearCache(boolean includeDiskFiles);

    void addJavascriptInterface(Object bridge, String name);
}
