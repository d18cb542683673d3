/*
 * Applies deserialized JSON settings to a UIWebView. The source URL is loaded and any one-off
 * navigation command runs immediately. Then, after layout, companion views are looked up by id in
 * the ViewRegistry stored in the web view's tag and bound: a progress bar, plus back, forward and
 * reload controls whose state follows the web view's availability callbacks.
 */
package com.allatra.ui.views.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.R;
import com.allatra.ui.screen.ViewRegistry;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.view.ViewData;

import kotlin.Unit;

public class WebViewData extends ViewData {
    /**
     * URL handed to loadUrl; null leaves the current page as it is.
     */
    @SerializedName("source")
    public String source;

    /**
     * Expected to hold one of the BrowserAction constants; null or any other string triggers no
     * navigation.
     */
    @SerializedName("browserAction")
    @BrowserAction
    public String browserAction;

    /**
     * Registry id of a view that must be a ProgressBar, because injectProgressBar casts it.
     */
    @SerializedName("progressId")
    public String progressId;

    /**
     * Registry ids of the back, forward and reload controls; a null id skips binding that control.
     */
    @SerializedName("backId")
    public String backId;

    @SerializedName("forwardId")
    public String forwardId;

    @SerializedName("reloadId")
    public String reloadId;

    @Override
    public void injectData(ViewGroup root, View view) {
        super.injectData(root, view);
        if (Assertions.assertInstanceOf(view, UIWebView.class)) {
            return;
        }
        UIWebView webView = (UIWebView) view;
        // The URL load is requested before the navigation command, so when both are set, goBack,
        // goForward or reload runs after loadUrl.
        injectSource(webView);
        injectBrowserAction(webView);
        // Registry lookups are deferred until layout completes, so they read the registry as it
        // stands then rather than at injection time.
        UIUtils.doAfterLayout(webView, () -> {
            injectProgressBar(webView);
            injectBack(webView);
            injectForward(webView);
            injectReload(webView);
        });
    }

    private void injectReload(UIWebView webView) {
        if (reloadId == null) return;
        // Resolves the id through the ViewRegistry kept in the web view's tag under
        // R.integer.registry.
        View reloadView = ((ViewRegistry) webView.getTag(R.integer.registry)).get(reloadId);
        if (Assertions.assertNonNull(reloadView)) {
            return;
        }
        // The listener keeps the control in sync on every availability change: when reload is
        // unavailable, the control is disabled and drawn at 40% opacity.
        webView.setOnReloadAvailableListener(available -> {
            reloadView.setEnabled(available);
            reloadView.setAlpha(available ? 1f : 0.4f);
            // The listener is a Kotlin function type, so the Java lambda must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }

    private void injectForward(UIWebView webView) {
        if (forwardId == null) return;
        View forwardView = ((ViewRegistry) webView.getTag(R.integer.registry)).get(forwardId);
        if (Assertions.assertNonNull(forwardView)) {
            return;
        }
        // Same enable-and-dim binding as reload, driven by forward-history availability.
        webView.setOnForwardAvailableListener(available -> {
            forwardView.setEnabled(available);
            forwardView.setAlpha(available ? 1f : 0.4f);
            return Unit.INSTANCE;
        });
    }

    private void injectBack(UIWebView webView) {
        if (backId == null) return;
        View backView = ((ViewRegistry) webView.getTag(R.integer.registry)).get(backId);
        if (Assertions.assertNonNull(backView)) {
            return;
        }
        // Same binding driven by back-history availability.
        webView.setOnBackAvailableListener(available -> {
            backView.setEnabled(available);
            backView.setAlpha(available ? 1f : 0.4f);
            return Unit.INSTANCE;
        });
    }

    private void injectProgressBar(UIWebView webView) {
        if (progressId == null) return;
        View progressView = ((ViewRegistry) webView.getTag(R.integer.registry)).get(progressId);
        if (Assertions.assertNonNull(progressView)) {
            return;
        }
        // The cast throws ClassCastException if the registered view is not a ProgressBar.
        webView.setProgressBar((ProgressBar) progressView);
    }

    private void injectBrowserAction(WebView webView) {
        if (browserAction == null) return;
        // A string switch compares with equals, so an unrecognised value matches no case and
        // nothing happens.
        switch (browserAction) {
            case BrowserAction.BrowserActionGoBack:
                webView.goBack();
                break;
            case BrowserAction.BrowserActionGoForward:
                webView.goForward();
                break;
            case BrowserAction.BrowserActionReload:
                webView.reload();
                break;
        }
    }

    private void injectSource(WebView webView) {
        if (source == null) return;
        webView.loadUrl(source);
    }
}
