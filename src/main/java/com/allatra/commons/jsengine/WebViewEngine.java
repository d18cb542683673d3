/*
 * A WebView that runs the page and carries script both for JSEngineCore and for the Engine
 * callback interface. loadUrl, callJS and the no-argument clearCache post their work to the main
 * looper. There, call either evaluates a javascript: script or loads the url, then makes the
 * background transparent. invokeCallback and notifySubscription turn a callback DTO into script
 * through JSEngineHelperKt.arrayToScript and send it the same way.
 */
package com.allatra.commons.jsengine;

import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.Bridge;
import com.allatra.commons.engine.Engine;
import com.allatra.commons.engine.JSEngineHelperKt;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import timber.log.Timber;

/**
 * The older page's engine: JSEngineCore's, and EngineCore's for the callbacks and view events of the
 * screens that the page shows through the UI engine.
 */
public class WebViewEngine extends WebView implements JavaScriptEngine, Engine {
    /**
     * WebView must be driven on the main thread while callers may be on other threads, so every
     * script, load and cache clear is posted through this handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public WebViewEngine(Context context) {
        super(context);
    }

    public WebViewEngine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewEngine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebViewEngine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Timber.d("WebViewEngine:%s attached", Integer.toHexString(hashCode()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Timber.d("WebViewEngine:%s detached", Integer.toHexString(hashCode()));
    }


    @Override
    public void loadUrl(String url) {
        // Overriding loadUrl routes even plain urls through the posted call; call uses
        // super.loadUrl so that it does not post itself again.
        handler.post(() -> call(url));
    }

    @Override
    public void callJS(String script) {
        handler.post(() -> call(script));
    }

    @Override
    public void addBridge(Bridge bridge, String name) {
        addJavascriptInterface(bridge, name);
    }

    /**
     * Satisfies Engine; JavaScriptEngine's clearCache(boolean) is WebView's own method, which this
     * posts with true so disk files are cleared too.
     */
    @Override
    public void clearCache() {
        handler.post(() -> clearCache(true));
    }

    @Override
    public void invokeCallback(CallbackDTO dto, String[] params) {
        callJS(JSEngineHelperKt.arrayToScript(dto.getCallback(), params));
    }

    /**
     * eventName is not used, so a subscription event is delivered exactly like a callback.
     */
    @Override
    public void notifySubscription(String eventName, CallbackDTO dto, String[] params) {
        invokeCallback(dto, params);
    }

    private void call(String js) {
        Timber.d("[%s]call %s", Integer.toHexString(hashCode()), js);
        // evaluateJavascript, available from API 19, takes the script without the javascript:
        // prefix; older versions or strings without the prefix are loaded as a url instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && js.startsWith("javascript:")) {
            super.evaluateJavascript(js.replaceFirst("javascript:", ""), null);
        } else {
            super.loadUrl(js);
        }
        // Color 0 is fully transparent and is reapplied after every call.
        setBackgroundColor(0);
    }
}
