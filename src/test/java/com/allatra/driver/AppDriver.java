package com.allatra.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.allatra.activity.AllatraActivity;
import com.allatra.activity.R;
import com.allatra.webview.WebViewEngine;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the program as Android does (the manifest's Application, then AllatraActivity) and plays
 * the script's part: the Dart app's calls on "PlatformApis" and its events stream, or a page's calls
 * to the WebView's JavaScript interfaces.
 */
public class AppDriver {
    private static final Gson GSON = new Gson();
    public final ActivityController<? extends Activity> controller;
    private BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private MethodChannel platformApis;
    /** The page's WebView: the one that the last page call went to, else the screen's first. */
    private WebView page;
    private int scriptsSeen;
    /** How the screen below started this one: its request code (negative for no result) and intent. */
    private ShadowActivity.IntentForResult started;
    /** The device's orientation that the screen was laid out for. */
    private int orientation = orientation();

    private AppDriver(Intent intent) {
        this(AllatraActivity.class, intent);
    }

    private AppDriver(Class<? extends Activity> activity, Intent intent) {
        this(activity, intent, true);
    }

    /** A screen of a new process (a test's or the console's start), or one more screen in the same process. */
    private AppDriver(Class<? extends Activity> activity, Intent intent, boolean newProcess) {
        if (newProcess) {
            HostMedia.installMicrophone();
            forgetEarlierProcess();
            bindDeclaredServices();
        }
        controller = Robolectric.buildActivity(activity, intent).setup();
    }

    /**
     * A test's app has its own folders, as a new process would: FileProvider's roots and the older
     * screens' database of an earlier test's app are forgotten.
     */
    private static void forgetEarlierProcess() {
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            java.lang.reflect.Field database = com.allatra.platformapi.DatabaseAPI.class.getDeclaredField("instance");
            database.setAccessible(true);
            database.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Android creates a declared service when it is first bound and gives every binding its binder: the
     * driver creates each one and hands its binder to the app's bindService calls.
     */
    private static void bindDeclaredServices() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
                Intent intent = new Intent().setClassName(app, info.name);
                Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create().get();
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A declared activity started by its class name, as its own callers start it: each field of the JSON
     * object is an extra of the intent (a string, an int or a double, a boolean, or an object's text).
     */
    public static AppDriver declared(String className, String extras) throws ClassNotFoundException {
        return declared(className, extras, null);
    }

    /** A declared activity started with the intent's action too, as the callers that pick its content by action do. */
    public static AppDriver declared(String className, String extras, String action) throws ClassNotFoundException {
        Intent intent = new Intent(action);
        if (extras != null) {
            for (Map.Entry<String, JsonElement> extra : JsonParser.parseString(extras).getAsJsonObject().entrySet()) {
                JsonElement value = extra.getValue();
                if (!value.isJsonPrimitive()) intent.putExtra(extra.getKey(), value.toString());
                else if (value.getAsJsonPrimitive().isBoolean()) intent.putExtra(extra.getKey(), value.getAsBoolean());
                else if (!value.getAsJsonPrimitive().isNumber()) intent.putExtra(extra.getKey(), value.getAsString());
                else if (value.getAsDouble() == Math.rint(value.getAsDouble())) intent.putExtra(extra.getKey(), value.getAsInt());
                else intent.putExtra(extra.getKey(), value.getAsDouble());
            }
        }
        AppDriver driver = new AppDriver(Class.forName(className).asSubclass(Activity.class), intent);
        driver.idle();
        return driver;
    }

    /**
     * The app's own screen that this one started, which Android brings to the top over this one (paused, then
     * stopped): a driver for it, which plays the same Dart app, or null.
     */
    public AppDriver startedScreen() throws ClassNotFoundException {
        ShadowActivity.IntentForResult next = shadowOf(controller.get()).getNextStartedActivityForResult();
        if (next == null) return null;
        shadowOf(controller.get()).getNextStartedActivity();
        if (next.intent.getComponent() == null || !next.intent.getComponent().getPackageName().equals(controller.get().getPackageName())) return null;
        controller.pause();
        AppDriver driver = new AppDriver(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent, false);
        controller.stop();
        driver.started = next;
        driver.platformApis = platformApis;
        driver.events = events;
        driver.idle();
        return driver;
    }

    /** This screen, finished, goes; the screen below gets its result, if it asked for one, and comes back to the top. */
    public void finishInto(AppDriver below) {
        controller.pause();
        if (below != null && started != null && started.requestCode >= 0) {
            shadowOf(below.controller.get()).receiveResult(started.intent, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        }
        if (below != null) {
            // A screen that comes back after the device turned gets the change first, as Android delivers it.
            if (below.orientation != orientation()) below.turned();
            below.controller.restart().resume();
        }
        controller.stop().destroy();
        idle();
    }

    /** A launcher start: the splash, then the Flutter app, whose channels the driver joins (a cold first start may be slow). */
    public static AppDriver launcher() {
        AppDriver driver = new AppDriver(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        if (!driver.idleUntil(() -> FlutterEngineCache.getInstance().get("flutter" + "main") != null
                && !driver.activity().getSupportFragmentManager().getFragments().isEmpty(), 30_000)) {
            throw new IllegalStateException("The Flutter app did not start");
        }
        FlutterEngine engine = FlutterEngineCache.getInstance().get("flutter" + "main");
        driver.platformApis = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "PlatformApis");
        new EventChannel(engine.getDartExecutor().getBinaryMessenger(), "FlutterListenersStream")
                .listenFromDart(null, new EventChannel.EventSink() {
                    @Override
                    public void success(Object event) {
                        driver.events.add(String.valueOf(event));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        driver.events.add("error " + errorCode + ": " + errorMessage);
                    }

                    @Override
                    public void endOfStream() {
                        driver.events.add("end");
                    }
                });
        return driver;
    }

    /** A start with a page to load, as openSandbox gives it: the intent's "json" names the PlayURL. */
    public static AppDriver page(String playUrl) {
        Intent intent = new Intent().putExtra("json", "{\"PlayURL\":\"" + playUrl + "\",\"displaySplash\":false}");
        AppDriver driver = new AppDriver(intent);
        driver.idle();
        return driver;
    }

    /**
     * Stops the activity (not destroying it: the program ends its process with its last activity), and
     * drops the cached Flutter engine, as a new process would not have it.
     */
    public void close() {
        controller.pause().stop();
        FlutterEngineCache.getInstance().remove("flutter" + "main");
    }

    public AllatraActivity activity() {
        return (AllatraActivity) controller.get();
    }

    public void idle() {
        idle(300);
    }

    public void idle(long millis) {
        idleUntil(() -> false, millis);
    }

    public boolean idleUntil(BooleanSupplier condition) {
        return idleUntil(condition, 10_000);
    }

    private boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // The main looper's clock moves with real time, so delayed posts come due as on a device.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return condition.getAsBoolean();
    }

    /** Sends a call as the Dart app does (a JSON argument, or none) and returns the answer as JSON. */
    public String call(String method, String json) {
        return callAsync(method, json).await();
    }

    /** Sends a call whose answer comes later; {@link Answer#await} waits for it. */
    public Answer callAsync(String method, String json) {
        return callAsync(method, json == null ? null : Collections.singletonList(json));
    }

    /**
     * A call as the Dart app sends it: a JSON object or array goes as its text (the app encodes them),
     * a number, boolean or string as that value, as Flutter's codec carries it.
     */
    public Answer callDart(String method, String json) {
        if (json == null || json.startsWith("{") || json.startsWith("[")) return callAsync(method, json);
        Object value = GSON.fromJson(json, Object.class);
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) value = ((Double) value).intValue();
        return callAsync(method, Collections.singletonList(value));
    }

    /** Sends a call with the given arguments, as the Dart app passes a list of them. */
    public Answer callAsync(String method, List<?> arguments) {
        Answer answer = new Answer();
        platformApis.invokeFromDart(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer.values.add(GSON.toJson(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer.values.add("error " + errorCode + ": " + errorMessage);
            }

            @Override
            public void notImplemented() {
                answer.values.add("not implemented");
            }
        });
        idle();
        return answer;
    }

    public class Answer {
        private final BlockingQueue<String> values = new LinkedBlockingQueue<>();

        public String await() {
            idleUntil(() -> !values.isEmpty());
            return values.isEmpty() ? "no answer" : values.poll();
        }

        public boolean isAnswered() {
            return !values.isEmpty();
        }
    }

    /** The next event on "FlutterListenersStream", or null when none comes. */
    public String nextEvent() {
        idleUntil(() -> !events.isEmpty());
        return events.poll();
    }

    /** An event that has already come, or null. */
    public String nextEventNow() {
        idle();
        return events.poll();
    }

    /** The events that have come by now, without waiting for a stream to end. */
    public List<String> eventsNow() {
        idle();
        List<String> now = new ArrayList<>();
        events.drainTo(now);
        return now;
    }

    /**
     * Calls a bridge's JavaScript interface in the WebView as page script does, with the given
     * arguments (leading words, then the JSON, as the page passes them); returns what it returns.
     */
    public String callPage(String bridgeName, String method, Object... arguments) throws Exception {
        Object bridge = null;
        for (View view : views(false)) {
            if (view instanceof WebView && (bridge = shadowOf((WebView) view).getJavascriptInterface(bridgeName)) != null) {
                if (page != null && page != view) scriptsSeen = 0;
                page = (WebView) view;
                break;
            }
        }
        if (bridge == null) return "no interface " + bridgeName;
        List<Object> given = arguments == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(arguments));
        given.removeIf(java.util.Objects::isNull);
        for (Method candidate : bridge.getClass().getMethods()) {
            if (!candidate.getName().equals(method) || candidate.getParameterCount() != given.size()) continue;
            Object[] values = new Object[given.size()];
            for (int i = 0; i < values.length; i++) values[i] = asType(given.get(i), candidate.getParameterTypes()[i]);
            Object result = candidate.invoke(bridge, values);
            return result == null || !(result instanceof String || result instanceof Number || result instanceof Boolean)
                    ? "" : String.valueOf(result);
        }
        return "no method " + bridgeName + "." + method + " with " + given.size() + " arguments";
    }

    /** A page's argument as the JavaScript bridge converts it to the parameter's type. */
    private static Object asType(Object value, Class<?> type) {
        String text = String.valueOf(value);
        if (type == int.class || type == Integer.class) return (int) Double.parseDouble(text);
        if (type == long.class || type == Long.class) return (long) Double.parseDouble(text);
        if (type == float.class || type == Float.class) return Float.parseFloat(text);
        if (type == double.class || type == Double.class) return Double.parseDouble(text);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        return text;
    }

    private int pageCalls;

    /**
     * Calls a bridge as page script does, with a fresh "resultCallback" added to the JSON, and returns
     * the script that answers that callback, or null.
     */
    public String callPageForAnswer(String bridgeName, String method, String json) throws Exception {
        String callback = "cb" + (++pageCalls);
        String field = "\"resultCallback\":\"" + callback + "\"";
        callPage(bridgeName, method, json.equals("{}") ? "{" + field + "}" : json.replaceFirst("\\{", "{" + field + ","));
        for (String script; (script = nextScript()) != null; ) {
            if (script.contains(callback)) return script.trim();
        }
        return null;
    }

    /** The next script that the app evaluates in the WebView, in order, or null when none comes. */
    public String nextScript() {
        List<String> scripts = scripts();
        idleUntil(() -> scripts.size() > scriptsSeen, 3_000);
        return scripts.size() > scriptsSeen ? scripts.get(scriptsSeen++) : null;
    }

    /** The scripts that the page's WebView has evaluated (none on a screen without one). */
    private List<String> scripts() {
        if (page == null) page = controller.get().findViewById(R.id.webview);
        if (page == null) views(false).stream().filter(WebView.class::isInstance).findFirst().ifPresent(view -> page = (WebView) view);
        return page == null ? new ArrayList<>() : ((ScriptRecordingWebView) Shadow.extract(page)).scripts;
    }

    /** The scripts evaluated by now that have not been read, without waiting for more. */
    public List<String> scriptsNow() {
        idle();
        List<String> scripts = scripts();
        List<String> now = new ArrayList<>(scripts.subList(Math.min(scriptsSeen, scripts.size()), scripts.size()));
        scriptsSeen += now.size();
        return now;
    }

    /** The script that answers the page's callback (the others skipped), or null when none comes. */
    public String answerTo(Object callback) {
        for (String script; (script = nextScript()) != null; ) {
            if (script.replace(" ", "").replace("window.", "").startsWith("NativeBridge.resultForCallback(" + callback + ",")) return script;
        }
        return null;
    }

    /** The answer's first value, a JSON object, or null when no answer comes. */
    public JSONObject answerObjectTo(Object callback) throws JSONException {
        String script = answerTo(callback);
        return script == null ? null : new JSONArray(script.substring(script.indexOf('['), script.lastIndexOf(']') + 1)).getJSONObject(0);
    }

    /** Skips the scripts evaluated so far (a page's start). */
    public void skipScripts() {
        idle();
        scriptsSeen = scripts().size();
    }

    /** What the screen shows: each visible view with its id, one a line, indented by depth; then each open dialog. */
    public String viewTree() {
        StringBuilder out = new StringBuilder();
        appendTree(controller.get().getWindow().getDecorView(), 0, out);
        for (Dialog dialog : dialogs()) {
            out.append("dialog:\n");
            appendTree(dialog.getWindow().getDecorView(), 1, out);
        }
        return out.toString();
    }

    private void appendTree(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (idName(view) != null) out.append(" #").append(idName(view));
        if (view instanceof TextView) out.append(" \"").append(((TextView) view).getText()).append('"');
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) appendTree(group.getChildAt(i), depth + 1, out);
        }
    }

    /** The view's id name, or null for none (an id that the code made has no name). */
    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID || view.getId() >>> 24 == 0 ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            return null;
        }
    }

    /** The dialogs open now, the newest first. */
    public List<Dialog> dialogs() {
        List<Dialog> open = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) open.add(0, dialog);
        return open;
    }

    /** The views of the open dialogs (the newest first), then of the screen: the visible ones, or all (a hidden page runs too). */
    private List<View> views(boolean visible) {
        List<View> views = new ArrayList<>();
        for (Dialog dialog : dialogs()) addViews(dialog.getWindow().getDecorView(), views, visible);
        addViews(controller.get().getWindow().getDecorView(), views, visible);
        return views;
    }

    private static void addViews(View view, List<View> views, boolean visible) {
        if (visible && view.getVisibility() != View.VISIBLE) return;
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) addViews(((ViewGroup) view).getChildAt(i), views, visible);
        }
    }

    /**
     * Taps what NAME names, as a device plays a tap: a view by its id name, else by its shown text (its
     * nearest clickable one, or its list's item click for a row); else a row of a list, a spinner's item or
     * a preference by its text. Waits up to 10 s for it to show; says what it did.
     */
    public String click(String name) {
        View[] found = new View[1];
        int[] row = new int[1];
        AdapterView<?>[] list = new AdapterView<?>[1];
        // A text may show in several places (a heading and a row): the one that a tap reaches is taken.
        if (!idleUntil(() -> (found[0] = find(name, AppDriver::tapped)) != null || (list[0] = findRow(name, row)) != null)) {
            return find(name) == null ? "nothing shows " + name : name + " is not clickable";
        }
        String done;
        View view = found[0];
        if (list[0] != null) {
            done = clickRow(list[0], row[0], list[0].getAdapter().getView(row[0], null, list[0]));
        } else if (view.getParent() instanceof AdapterView) {
            done = clickRow((AdapterView<?>) view.getParent(), ((AdapterView<?>) view.getParent()).getPositionForView(view), view);
        } else {
            view.performClick();
            done = "clicked " + view.getClass().getSimpleName();
        }
        // What the tap posted (a dialog's fragment, a started screen) has come by the time the console looks.
        idle();
        return done;
    }

    /** The view that a tap on this one reaches: itself or its nearest clickable parent, or a list's row; null for none. */
    private static View tapped(View view) {
        for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.getParent() instanceof AdapterView || view.isClickable()) return view;
        }
        return null;
    }

    /** A row's tap goes through its list's item click; a spinner's item is selected. */
    private static String clickRow(AdapterView<?> list, int position, View row) {
        if (list instanceof Spinner) {
            list.setSelection(position);
        } else {
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        return "clicked row " + position + " of " + list.getClass().getSimpleName();
    }

    /** Types TEXT into the edit field that NAME names (by id name, shown text or hint), as the keyboard does. */
    public String type(String name, String text) {
        View[] found = new View[1];
        if (!idleUntil(() -> (found[0] = find(name)) != null)) return "nothing shows " + name;
        List<View> inside = new ArrayList<>();
        addViews(found[0], inside, true);
        for (View view : inside) {
            if (view instanceof EditText) {
                view.requestFocus();
                ((EditText) view).getText().replace(0, ((EditText) view).length(), text);
                return "typed into " + (idName(view) == null ? view.getClass().getSimpleName() : idName(view));
            }
        }
        return name + " is not an edit field";
    }

    /**
     * Turns the device between portrait and landscape, as Android delivers the change: a screen that declares it
     * in its configChanges gets onConfigurationChanged, any other is created again. Says which way it turned.
     */
    public String rotate() {
        boolean landscape = orientation() == Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(landscape ? "+port" : "+land");
        turned();
        idle();
        return "turned to " + (landscape ? "portrait" : "landscape");
    }

    private void turned() {
        Activity before = controller.get();
        controller.configurationChange();
        orientation = orientation();
        if (controller.get() != before) {
            // A screen created again has a new page.
            page = null;
            scriptsSeen = 0;
        }
    }

    private static int orientation() {
        return RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation;
    }

    /** The back key, as the top window (an open dialog, else the screen) gets it. */
    public void back() {
        List<Dialog> open = dialogs();
        View window = open.isEmpty() ? controller.get().getWindow().getDecorView() : open.get(0).getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private View find(String name) {
        return find(name, view -> view);
    }

    /** The first view that NAME names (by id name, else shown text or hint) for which WHICH gives a view, and that view. */
    private View find(String name, java.util.function.UnaryOperator<View> which) {
        for (View view : views(true)) if (name.equals(idName(view)) && which.apply(view) != null) return which.apply(view);
        for (View view : views(true)) {
            if ((shows(view, name) || view instanceof TextView && ((TextView) view).length() == 0
                    && name.equals(String.valueOf(((TextView) view).getHint()))) && which.apply(view) != null) return which.apply(view);
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        return view instanceof TextView && text.equals(((TextView) view).getText().toString());
    }

    /** A list, spinner or preference list whose row NAME is (by a text in the row, or the item's own text), or null. */
    private AdapterView<?> findRow(String name, int[] row) {
        for (View view : views(true)) {
            if (!(view instanceof AdapterView) || ((AdapterView<?>) view).getAdapter() == null) continue;
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                List<View> inside = new ArrayList<>();
                addViews(list.getAdapter().getView(i, null, list), inside, true);
                boolean shows = name.equals(String.valueOf(list.getAdapter().getItem(i)));
                for (View part : inside) shows |= shows(part, name);
                if (shows) {
                    row[0] = i;
                    return list;
                }
            }
        }
        return null;
    }
}
