/* Stand-in for the Flutter engine (not served by any registry here): only the members the project calls. */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

/**
 * Hosts a Flutter engine in a whole activity: the cached engine named by {@link #getCachedEngineId()},
 * or a new one. Its view is a plain frame with the splash on it until the transition.
 */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    public static class NewEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;

        public NewEngineIntentBuilder(Class<? extends FlutterActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cachedEngineId = getCachedEngineId();
        if (cachedEngineId != null) {
            flutterEngine = FlutterEngineCache.getInstance().get(cachedEngineId);
            if (flutterEngine == null) {
                throw new IllegalStateException("The requested cached FlutterEngine did not exist: " + cachedEngineId);
            }
        } else {
            flutterEngine = new FlutterEngine(this);
        }
        configureFlutterEngine(flutterEngine);
        FrameLayout flutterView = new FrameLayout(this);
        SplashScreen splash = provideSplashScreen();
        if (splash != null) {
            View splashView = splash.createSplashView(this, savedInstanceState);
            flutterView.addView(splashView);
            splash.transitionToFlutter(() -> flutterView.removeView(splashView));
        }
        setContentView(flutterView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shouldDestroyEngineWithHost() && flutterEngine != null) flutterEngine.destroy();
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public String getCachedEngineId() {
        return null;
    }

    public boolean shouldDestroyEngineWithHost() {
        return getCachedEngineId() == null;
    }

    public SplashScreen provideSplashScreen() {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
