/*
 * Sends results back to page script through one registered JavaScriptEngine. callJSFunc builds a
 * NativeBridge.resultForCallback call and hands it to a listener on a one-time value observer that
 * holds the engine. registerEngine and unregisterEngine set and clear that value and are expected
 * to alternate.
 */
package com.allatra.commons.jsengine;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.commons.utils.valueobserver.OneTimeValueObserver;
import com.allatra.commons.utils.valueobserver.ValueObserver;

import timber.log.Timber;

public class JSEngineCore {
    public static final String SCRIPT = "javascript:NativeBridge.resultForCallback(%s,[%s])";

    private final OneTimeValueObserver<JavaScriptEngine> engineObserver = new OneTimeValueObserver<>();

    public void callJSFunc(String id, String... value) {
        // A null id means the caller has no callback, so nothing is sent.
        if (id == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Values are joined raw, so each must already be a script literal: id 5 with 1 and "ok"
        // gives javascript:NativeBridge.resultForCallback(5,[1,"ok"]), and no values gives an
        // empty array.
        if (value != null && value.length > 0) {
            for (int i = 0; i < value.length; i++) {
                builder.append(value[i]);
                if (i != value.length - 1) {
                    builder.append(",");
                }
            }
        }
        callJS(String.format(SCRIPT, id, builder.toString()));
    }

    private void callJS(String json) {
        getEngineObserver().addListener(js -> js.callJS(json));
    }

    public ValueObserver<JavaScriptEngine> getEngineObserver() {
        return engineObserver;
    }

    public void registerEngine(JavaScriptEngine e) {
        Timber.d("registerEngine %s", Integer.toHexString(e.hashCode()));
        // Registering a second engine without unregistering the first trips this assertion.
        Assertions.assertNull(engineObserver.getValue());
        engineObserver.setValue(e);
    }

    public void unregisterEngine() {
        Timber.d("unregisterEngine %s", Integer.toHexString(engineObserver.getValue().hashCode()));
        Assertions.assertNonNull(engineObserver.getValue());
        engineObserver.setValue(null);
    }
}
