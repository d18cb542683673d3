/*
 * Loads a splash configuration from JSON assets off the main thread, then shows a splash screen
 * over the activity's root view and later removes it. The constructor starts the load. When the
 * load completes, the default entry is merged with any entry whose key occurs in the package name
 * and published through configObserver; showOnReady defers show until then. show either runs the
 * config as a screen command or inflates a named layout, keeps the progress and no-connection
 * views in front, and sets isReady. hide undoes this, and restores the status bar unless an
 * OnSetupStatusBar event arrived while the splash was shown.
 */
package com.allatra.splash;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allatra.commons.utils.CollectionUtils;
import com.allatra.commons.utils.StorageUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.commons.utils.rx.Holder2;
import com.allatra.commons.utils.valueobserver.OneTimeValueObserver;
import com.allatra.commons.utils.valueobserver.ValueObserver;
import com.allatra.libqoocotalk.R;
import com.allatra.libui.LibUICore;
import com.allatra.ui.screen.ScreenImpl;
import com.allatra.ui.utils.DataUtils;
import com.allatra.ui.UICore;
import com.allatra.ui.utils.ImageRepository;
import com.allatra.ui.utils.TextRepository;
import com.allatra.ui.utils.UIParser;
import com.allatra.ui.utils.UIUtils;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class Splash {
    private static final String SPLASH_ID = "splash";
    private static final String FILE_PATH = "splash/config.json";
    private static final String DEFAULT_KEY = "default";

    private final Activity act;
    private final ViewGroup root;
    private final ValueObserver<Boolean> isReady;
    /**
     * Receives the merged config in ensureConfig, and listeners added by showOnReady run on it.
     */
    private ValueObserver<SplashConfig> configObserver = new OneTimeValueObserver<>();
    /**
     * Maps each key ("default" or a package-name fragment) to its parsed config; it is assigned on
     * the main thread just before ensureConfig runs.
     */
    private Map<String, SplashConfig> configMap;
    private ProgressBar progressBar;
    private TextView noConnectionView;
    /**
     * Non-null only while a layout-inflated splash is shown, so hide takes null to mean the
     * screen-manager path.
     */
    private RelativeLayout splashScreen;
    private boolean isShown;
    private boolean isUntimelyStatusBarSetup;
    /**
     * Fires on the OnSetupStatusBar flow event while the splash is shown, so hide leaves the
     * status bar as that event set it.
     */
    private Action0 flowListener = () -> isUntimelyStatusBarSetup = true;

    public Splash(Activity act, ValueObserver<Boolean> isReady) {
        this.act = act;
        root = act.findViewById(R.id.root);
        progressBar = act.findViewById(R.id.progress);
        noConnectionView = act.findViewById(R.id.no_connection_view);
        this.isReady = isReady;
        loadConfig(FILE_PATH);
    }

    public void showOnReady() {
        configObserver.addListener(this::show);
    }

    public void hide() {
        if (!isShown) {
            return;
        }

        if (splashScreen != null) {
            root.removeView(splashScreen);
        } else {
            // A screen-manager splash is closed under the fixed id with the config's leave
            // transition, which ensureConfig defaults to "silent".
            UICore.INSTANCE.getScreenManagerObserver()
                    .addListener(manager -> manager.close(SPLASH_ID, configObserver.getValue().leaveTransition, () -> {}));
        }

        progressBar.setVisibility(View.GONE);
        noConnectionView.setVisibility(View.GONE);

        if (!isUntimelyStatusBarSetup) {
            UIUtils.setStatusBarColor(act, R.color.statusBarColor);
            UIUtils.setStatusBarTheme(act, false);
        }

        splashScreen = null;
        isShown = false;
        LibUICore.getFlow().removeListener("OnSetupStatusBar", flowListener);
    }

    private void show(SplashConfig config) {
        if (isShown) {
            return;
        }

        // Registered before initializeScreen, so any OnSetupStatusBar event from here until hide
        // sets the flag.
        LibUICore.getFlow().addListener("OnSetupStatusBar", flowListener);

        initializeScreen(config);

        ScreenImpl impl = new ScreenImpl();
        progressBar.setTag(R.integer.screen, impl);
        noConnectionView.setTag(R.integer.screen, impl);

        if (config.progressBarData != null) {
            config.progressBarData.injectData(root, progressBar);
        }

        if (config.textData != null) {
            config.textData.injectData(root, noConnectionView);
        }

        // Raised again after injection so they stay above the splash content added by
        // initializeScreen.
        progressBar.bringToFront();
        noConnectionView.bringToFront();

        isShown = true;
    }

    private void initializeScreen(SplashConfig config) {
        // A config with screen data runs as a screen command under the id "splash" and calls
        // onReady when it completes. Otherwise the layout named by fileName is inflated into root,
        // and onReady is called at once.
        if (config.screenData != null || config.screenStr != null) {
            config.screenId = SPLASH_ID;
            config.perform(null, this::onReady);
        } else {
            splashScreen = UIUtils.inflateLayoutByName(act, config.fileName);
            root.addView(splashScreen);
            splashScreen.bringToFront();
            splashScreen.setVisibility(View.VISIBLE);

            if (config.statusBarPojo != null) {
                UIUtils.setStatusBarColor(act, config.statusBarPojo.color);
                if (config.statusBarPojo.isLight != null) {
                    UIUtils.setStatusBarTheme(act, config.statusBarPojo.isLight);
                }
            }

            onReady();
        }
    }

    /**
     * Runs once splash content exists on either path, lifting the overlay views above it before
     * reporting readiness.
     */
    private void onReady() {
        progressBar.bringToFront();
        noConnectionView.bringToFront();
        isReady.setValue(true);
    }

    /**
     * path names a JSON asset that maps keys to further asset paths. Only entries keyed "default",
     * or keyed by a substring of the package name (for example "kids" for com.example.kids), are
     * kept. Each kept entry's file is read and parsed into a SplashConfig on the io scheduler, and
     * the result arrives on the main thread. A failure at any step goes to Assertions.fail and
     * never reaches ensureConfig.
     */
    private void loadConfig(String path) {
        String packageName = act.getPackageName();
        //@formatter:off
        Observable.just(path)
                  .observeOn(Schedulers.io())
                  .map(StorageUtils::loadStringFromAssets)
                  .map(StorageUtils::parseAsMap)
                  .map(Map::entrySet)
                  .flatMapIterable(set -> set)
                  .filter(entry -> entry.getKey().equals(DEFAULT_KEY) || packageName.contains(entry.getKey()))
                  .map(entry -> {
                      entry.setValue(StorageUtils.loadStringFromAssets(entry.getValue()));
                      return entry;
                  })
                  .map(entry -> {
                      SplashConfig config = UIParser.INSTANCE.fromJson(entry.getValue(), SplashConfig.class);
                      return new Holder2<>(entry.getKey(), config);
                  })
                  .toList()
                  .map(CollectionUtils::toMap)
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(configMap -> this.configMap = configMap,
                          e -> Assertions.fail(e, "Can't parse splash configuration from file %s!", path),
                          this::ensureConfig);
        //@formatter:on
    }

    private void ensureConfig() {
        // Stops when the assertion helper reports an empty map, leaving configObserver unset.
        if (Assertions.assertFalse(CollectionUtils.isEmpty(configMap), "Splash config file is empty!")) {
            return;
        }

        SplashConfig config = configMap.get(DEFAULT_KEY);
        String mapKeyForPackageIfAble = getMapKeyForPackageIfAble(configMap, act.getPackageName());

        Timber.d("Ensure config for: [%s] %s", mapKeyForPackageIfAble, act.getPackageName());

        if (mapKeyForPackageIfAble != null) {
            // Package-specific values are merged into the default config object, which is the one
            // that gets published.
            DataUtils.merge(config, configMap.get(mapKeyForPackageIfAble), false);
        }

        if (TextUtils.isEmpty(config.transition)) {
            config.transition = "instant";
        }

        if (TextUtils.isEmpty(config.leaveTransition)) {
            config.leaveTransition = "silent";
        }

        configObserver.setValue(config);
    }

    /**
     * Returns the first key, in map iteration order, that occurs inside packageName, or null if
     * none does.
     */
    private String getMapKeyForPackageIfAble(Map<String, SplashConfig> map, String packageName) {
        for (Map.Entry<String, SplashConfig> entry : map.entrySet()) {
            if (packageName.contains(entry.getKey())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
