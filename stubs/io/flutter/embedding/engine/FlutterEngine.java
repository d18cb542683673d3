/* Stand-in for the Flutter engine (not served by any registry here): only the members the project calls. */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final NavigationChannel navigationChannel = new NavigationChannel();
    private boolean destroyed;

    public FlutterEngine(Context context) {
        this(context, null, true, false);
    }

    /**
     * Every argument is ignored and no native engine is loaded or plugin registered, unlike
     * Flutter's constructor.
     */
    public FlutterEngine(Context context, String[] dartVmArgs, boolean automaticallyRegisterPlugins,
                         boolean waitForRestorationData) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
