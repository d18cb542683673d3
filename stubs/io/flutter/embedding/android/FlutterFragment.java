/* Stand-in for the Flutter engine (not served by any registry here): only the members the project calls. */
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.FlutterShellArgs;

/**
 * Hosts a Flutter engine in a fragment: the cached engine named in its arguments, else the one
 * {@link #provideFlutterEngine} gives, else a new one. Its view is a plain frame with the splash on it
 * until the transition.
 */
public class FlutterFragment extends Fragment {
    protected static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";
    protected static final String ARG_INITIAL_ROUTE = "initial_route";
    protected static final String ARG_SHELL_ARGS = "initialization_args";
    protected static final String ARG_SHOULD_RESTORE = "should_restore";

    private FlutterEngine flutterEngine;

    public static class NewEngineFragmentBuilder {
        private final Class<? extends FlutterFragment> fragmentClass;
        private String initialRoute = "/";

        public NewEngineFragmentBuilder(Class<? extends FlutterFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public NewEngineFragmentBuilder initialRoute(String initialRoute) {
            this.initialRoute = initialRoute;
            return this;
        }

        protected Bundle createArgs() {
            Bundle args = new Bundle();
            args.putString(ARG_INITIAL_ROUTE, initialRoute);
            return args;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            return (T) instantiate(fragmentClass, createArgs());
        }
    }

    public static class CachedEngineFragmentBuilder {
        private final Class<? extends FlutterFragment> fragmentClass;
        private final String engineId;

        protected CachedEngineFragmentBuilder(Class<? extends FlutterFragment> fragmentClass, String engineId) {
            this.fragmentClass = fragmentClass;
            this.engineId = engineId;
        }

        protected Bundle createArgs() {
            Bundle args = new Bundle();
            args.putString(ARG_CACHED_ENGINE_ID, engineId);
            return args;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            return (T) instantiate(fragmentClass, createArgs());
        }
    }

    private static FlutterFragment instantiate(Class<? extends FlutterFragment> fragmentClass, Bundle args) {
        try {
            FlutterFragment fragment = fragmentClass.getDeclaredConstructor().newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not instantiate FlutterFragment subclass " + fragmentClass.getName(), e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        String cachedEngineId = getArguments() != null ? getArguments().getString(ARG_CACHED_ENGINE_ID) : null;
        if (cachedEngineId != null) {
            flutterEngine = FlutterEngineCache.getInstance().get(cachedEngineId);
            if (flutterEngine == null) {
                throw new IllegalStateException("The requested cached FlutterEngine did not exist: " + cachedEngineId);
            }
        } else {
            flutterEngine = provideFlutterEngine(context);
            if (flutterEngine == null) {
                flutterEngine = new FlutterEngine(context, getFlutterShellArgs().toArray(), true, shouldRestoreAndSaveState());
            }
            String initialRoute = getArguments() != null ? getArguments().getString(ARG_INITIAL_ROUTE) : null;
            // The initial route is only recorded here and no Dart entrypoint is ever run, unlike
            // Flutter, which executes the entrypoint when the fragment starts and passes the route
            // to Dart then.
            if (initialRoute != null) flutterEngine.getNavigationChannel().setInitialRoute(initialRoute);
        }
        configureFlutterEngine(flutterEngine);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain frame stands in for the view, so nothing is rendered, unlike Flutter, which
        // builds a FlutterView attached to the engine.
        FrameLayout flutterView = new FrameLayout(requireContext());
        SplashScreen splash = provideSplashScreen();
        if (splash != null) {
            View splashView = splash.createSplashView(requireContext(), savedInstanceState);
            flutterView.addView(splashView);
            splash.transitionToFlutter(() -> flutterView.removeView(splashView));
        }
        return flutterView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        boolean cached = getArguments() != null && getArguments().getString(ARG_CACHED_ENGINE_ID) != null;
        // Any engine that is not cached is destroyed here, including one from
        // provideFlutterEngine, whereas Flutter by default keeps an engine that the host supplied.
        if (!cached && flutterEngine != null) flutterEngine.destroy();
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /** Back with no Dart routes to pop: the system navigator is popped. */
    public void onBackPressed() {
        // Back goes straight to popSystemNavigator in this stub, unlike Flutter, which first sends
        // a pop-route message to Dart through the navigation channel.
        popSystemNavigator();
    }

    public boolean popSystemNavigator() {
        return false;
    }

    public SplashScreen provideSplashScreen() {
        return null;
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public FlutterShellArgs getFlutterShellArgs() {
        String[] args = getArguments() != null ? getArguments().getStringArray(ARG_SHELL_ARGS) : null;
        return new FlutterShellArgs(args != null ? args : new String[0]);
    }

    public boolean shouldRestoreAndSaveState() {
        return getArguments() != null && getArguments().getBoolean(ARG_SHOULD_RESTORE, false);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
