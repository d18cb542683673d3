/*
 * Exposes methods that JavaScript in a WebView calls to drive the native UI: running commands,
 * reading the screen size, reading or adding text resources, showing or hiding the keyboard,
 * loading default resources and styling the status bar. All methods except getScreenConfig use the
 * same pipeline. They parse the JSON argument on the io scheduler and zip it with a ScreenManager
 * from createScreenManagerObservable. They then switch to the main thread for view work and call
 * back into JavaScript using the function name carried in the payload. Errors from any pipeline go
 * to onError.
 */
package com.allatra.libui.bridge;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;

import com.allatra.commons.utils.StorageUtils;
import com.allatra.commons.utils.rx.Holder2;
import com.allatra.libui.LibUICore;
import com.allatra.libui.bridge.pojo.AddTextResourcesPojo;
import com.allatra.libui.bridge.pojo.CallbackPojo;
import com.allatra.libui.bridge.pojo.ExecuteCommandsPojo;
import com.allatra.libui.bridge.pojo.GetTextResourcesPojo;
import com.allatra.libui.bridge.pojo.ResourcesPojo;
import com.allatra.libui.bridge.pojo.ScreenConfPojo;
import com.allatra.libui.bridge.pojo.ShowKeyboardPojo;
import com.allatra.libui.bridge.pojo.StatusBarPojo;
import com.allatra.ui.screen.ResourceNode;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.screenmanager.ScreenManager;
import com.allatra.ui.UICore;
import com.allatra.ui.utils.ImageRepository;
import com.allatra.ui.utils.TextRepository;
import com.allatra.ui.utils.UIParser;

import java.util.Map;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import static com.allatra.commons.LibCommonsCore.getGlobalContext;
import static com.allatra.commons.LibCommonsCore.getJSEngineCore;
import static com.allatra.commons.utils.CollectionUtils.isEmpty;
import static com.allatra.commons.utils.StorageUtils.fromJson;
import static com.allatra.commons.utils.StorageUtils.toJson;
import static com.allatra.commons.utils.assertions.Assertions.fail;
import static com.allatra.ui.utils.UIUtils.getActualScreenSize;
import static com.allatra.ui.utils.UIUtils.hideKeyboardForced;
import static com.allatra.ui.utils.UIUtils.setStatusBarColor;
import static com.allatra.ui.utils.UIUtils.setStatusBarTheme;
import static com.allatra.ui.utils.UIUtils.showKeyboardIfAble;

@SuppressWarnings("unused")
public class LibUIBridge {

    @JavascriptInterface
    public void executeCommands(String data) {
        // JavascriptInterface methods run on a WebView background thread rather than the main
        // thread, so the thread name is logged and each pipeline below hops schedulers explicitly.
        Timber.d("[%s]Execute executeCommands(%s)", Thread.currentThread().getName(), data);
        // The parsed payload waits in zipWith until the screen manager observable emits. On the
        // main thread modifyWithData then receives both the command list and the callback name, so
        // invoking the callback is left to the manager rather than done here.
        Observable.just(data)
                .observeOn(Schedulers.io())
                .map(value -> UIParser.INSTANCE.fromJson(value, ExecuteCommandsPojo.class))
                .zipWith(createScreenManagerObservable(), (pojo, manager) -> new Holder2<>(manager, pojo))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(holder -> holder.var1.modifyWithData(holder.var2.commands, holder.var2.callback), this::onError);
    }

    @JavascriptInterface
    public void getScreenConfig(String data) {
        Timber.d("[%s] getScreenConfig(%s)", Thread.currentThread().getName(), data);
        // Needs no screen manager and never switches to the main thread, so the JavaScript
        // callback is invoked from the io scheduler.
        Observable.just(data)
                .observeOn(Schedulers.io())
                .map(value -> fromJson(value, CallbackPojo.class))
                .map(callback -> {
                    Point actualSize = getActualScreenSize(getGlobalContext());
                    DisplayMetrics displayMetrics = getGlobalContext().getResources().getDisplayMetrics();
                    ScreenConfPojo screenConfPojo = new ScreenConfPojo();
                    screenConfPojo.width = actualSize.x;
                    screenConfPojo.height = actualSize.y;
                    // Copying the callback name means the serialized reply carries it under
                    // resultCallback alongside width, height, scale and dpi.
                    screenConfPojo.callback = callback.callback;
                    // Android density is densityDpi divided by 160, so a 320 dpi screen reports
                    // scale 2.0 and dpi 320.
                    screenConfPojo.scale = displayMetrics.density;
                    screenConfPojo.dpi = displayMetrics.densityDpi;

                    return screenConfPojo;
                })
                .subscribe(callback -> getJSEngineCore().callJSFunc(callback.callback, toJson(callback)), this::onError);
    }

    @JavascriptInterface
    public void addTextResources(String data) {
        Timber.d("[%s]Execute addTextResources(%s)", Thread.currentThread().getName(), data);
        Observable.just(data)
                .observeOn(Schedulers.io())
                .map(value -> UIParser.INSTANCE.fromJson(value, AddTextResourcesPojo.class))
                .zipWith(createScreenManagerObservable(), (pojo, manager) -> new Holder2<>(manager, pojo))
                .observeOn(AndroidSchedulers.mainThread())
                .map(holder -> {
                    // An unknown screen id skips the update but still returns the callback, so
                    // JavaScript is notified either way.
                    Screen screen = holder.var1.getScreen(holder.var2.screenId);
                    if (screen != null) {
                        screen.getResourceNode().textProvider.addResources(holder.var2.rawResources);
                    }
                    return holder.var2.callback;
                })
                .subscribe(callback -> getJSEngineCore().callJSFunc(callback), this::onError);
    }

    @JavascriptInterface
    public void getTextResources(String data) {
        Timber.d("[%s]Execute getTextResources(%s)", Thread.currentThread().getName(), data);
        Observable.just(data)
                .observeOn(Schedulers.io())
                .map(value -> UIParser.INSTANCE.fromJson(value, GetTextResourcesPojo.class))
                .zipWith(createScreenManagerObservable(), (pojo, manager) -> new Holder2<>(manager, pojo))
                .observeOn(AndroidSchedulers.mainThread())
                .map(holder -> {
                    Screen screen = holder.var1.getScreen(holder.var2.screenId);
                    // Stays the empty string when no screen matches the id, and that is the
                    // argument the callback then receives.
                    String textResources = "";

                    if (screen != null) {
                        textResources = StorageUtils.mapToJson(screen.getResourceNode().textProvider.getResources());
                    }

                    return new Holder2<>(holder.var2.callback, textResources);
                })
                .subscribe(holder -> getJSEngineCore().callJSFunc(holder.var1, holder.var2), this::onError);
    }

    @JavascriptInterface
    public void showKeyboard(String data) {
        Timber.d("[%s]Execute showKeyboard(%s)", Thread.currentThread().getName(), data);
        // The sources are zipped in the reverse order from the other methods, so the Holder2
        // constructor puts the ScreenManager in var1 and the parsed payload in var2.
        Observable.zip(
                createScreenManagerObservable(),
                Observable.just(data)
                        .observeOn(Schedulers.io())
                        .map(value -> UIParser.INSTANCE.fromJson(value, ShowKeyboardPojo.class)),
                Holder2::new
        )
                .observeOn(AndroidSchedulers.mainThread())
                .map(holder -> {
                    // The target is the id sent under JSON key editTextId.
                    showKeyboardIfAble(holder.var1, holder.var2.target);
                    return holder.var2.callback;
                })
                .subscribe(data1 -> getJSEngineCore().callJSFunc(data1), this::onError);
    }

    @JavascriptInterface
    public void hideKeyboard(String data) {
        Timber.d("[%s]Execute hideKeyboard(%s)", Thread.currentThread().getName(), data);
        Observable.zip(
                createScreenManagerObservable(),
                Observable.just(data)
                        .observeOn(Schedulers.io())
                        .map(value -> UIParser.INSTANCE.fromJson(value, CallbackPojo.class)),
                Holder2::new
        )
                .observeOn(AndroidSchedulers.mainThread())
                .map(holder -> {
                    // Works from the manager's root view; the payload only supplies the callback
                    // name.
                    hideKeyboardForced(holder.var1.getRoot());
                    return holder.var2.callback;
                })
                .subscribe(data1 -> getJSEngineCore().callJSFunc(data1), this::onError);

    }

    @JavascriptInterface
    public void setupDefaultResources(String data) {
        Timber.d("[%s]Execute setupDefaultResources(%s)", Thread.currentThread().getName(), data);
        Observable.just(data)
                .observeOn(Schedulers.io())
                .map(value -> UIParser.INSTANCE.fromJson(value, ResourcesPojo.class))
                .flatMap(resourcesPojo -> {
                    // A locale in the payload clears TextRepository's text cache before any text
                    // is loaded below.
                    if (resourcesPojo.locale != null) {
                        TextRepository.INSTANCE.clearTextCache();
                    }

                    // Directories take priority: with no localeDirectories the inline localeData
                    // map is used as is, otherwise texts for the locale are loaded from the
                    // directories and the inline map is replaced.
                    Observable<Map<String, String>> textObservable = isEmpty(resourcesPojo.localeDirectories) ?
                            Observable.just(resourcesPojo.localesData) :
                            TextRepository.INSTANCE.loadTextResourcesRX(resourcesPojo.locale, resourcesPojo.localeDirectories);

                    // Images follow the same rule as texts: imageDirectories, when present,
                    // replace the inline imageData map.
                    Observable<Map<String, String>> imagesObservable = isEmpty(resourcesPojo.imageDirectories) ?
                            Observable.just(resourcesPojo.imageData) :
                            ImageRepository.INSTANCE.mapImageResourcesRX(resourcesPojo.imageDirectories);

                    // Zipping waits for both maps, then writes them back into the same payload
                    // object, which flows on to the screen manager zip.
                    return Observable.zip(
                            textObservable,
                            imagesObservable,
                            (localesData, imageData) -> {
                                resourcesPojo.localesData = localesData;
                                resourcesPojo.imageData = imageData;

                                return resourcesPojo;
                            });
                })
                .zipWith(createScreenManagerObservable(), (pojo, manager) -> new Holder2<>(manager, pojo))
                .observeOn(AndroidSchedulers.mainThread())
                .map(holder -> {
                    // Resources go into the manager's own ResourceNode rather than into one
                    // screen's node, unlike addTextResources.
                    ResourceNode resourceNode = holder.var1.getResourceNode();
                    // The locale is assigned as received, so a payload without a locale sets it to
                    // null.
                    resourceNode.textProvider.locale = holder.var2.locale;
                    resourceNode.textProvider.addResources(holder.var2.localesData);
                    resourceNode.imageProvider.addResources(holder.var2.imageData);
                    // An absent statusBar entry keeps whatever status bar setup the node already
                    // has.
                    if (holder.var2.statusBarPojo != null) {
                        resourceNode.statusBarPojo = holder.var2.statusBarPojo;
                    }

                    return holder.var2.callback;
                })
                .subscribe(data12 -> getJSEngineCore().callJSFunc(data12), this::onError);
    }

    @JavascriptInterface
    public void setupStatusBar(String data) {
        Timber.d("[%s]Execute setupStatusBar(%s)", Thread.currentThread().getName(), data);
        Observable.just(data)
                .observeOn(Schedulers.io())
                .map(value -> UIParser.INSTANCE.fromJson(value, StatusBarPojo.class))
                .zipWith(createScreenManagerObservable(), (pojo, manager) -> new Holder2<>(manager, pojo))
                .observeOn(AndroidSchedulers.mainThread())
                .map(holder -> {
                    // Each setting is applied only when present, so a payload can change the color
                    // alone or the light theme alone.
                    if (holder.var2.color != null) {
                        setStatusBarColor(holder.var1.getActivityContext(), holder.var2.color);
                    }

                    if (holder.var2.isLight != null) {
                        setStatusBarTheme(holder.var1.getActivityContext(), holder.var2.isLight);
                    }

                    return holder.var2.callback;
                })
                .map(callback -> {
                    // The flow event is raised after both status bar changes and before the
                    // JavaScript callback is invoked.
                    LibUICore.getFlow().onEvent("OnSetupStatusBar");
                    return callback;
                })
                .subscribe(data1 -> getJSEngineCore().callJSFunc(data1), this::onError);
    }

    private void onError(Throwable e) {
        // Every pipeline in this class routes its errors here, passing the throwable and its
        // message to fail.
        fail(e, e.getMessage());
    }

    // Emits the screen manager whenever the observer reports one
    private Observable<ScreenManager> createScreenManagerObservable() {
        // Each call registers a new listener on the observer. LATEST backpressure keeps only the
        // newest manager when emissions outpace the subscriber.
        return Observable.create(emitter -> UICore.INSTANCE.getScreenManagerObserver().addListener(emitter::onNext),
                Emitter.BackpressureMode.LATEST);
    }
}
