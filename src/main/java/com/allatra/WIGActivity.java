/*
 * Hosts a full-screen WebView that runs a web app page and connects it to native features through
 * a JavaBridge and several objects exposed to page script. onCreate either forwards a launch URI
 * to an already running instance and finishes, or builds the layout, configures the WebView in
 * initWebView, picks a URL with parseUrl and loads it, possibly after a splash. onResume and
 * onPause register and release the shared script engines, audio listeners and media. onResume also
 * records the static lastInstance, which later URI launches and WeChat responses fall back on.
 * Activity results, file choosers, key presses and back navigation are routed to the bridge or
 * back into page script.
 */
package com.allatra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.bridge.LibCommonsBridge;
import com.allatra.commons.engine.EngineCore;
import com.allatra.commons.jsengine.WebViewEngine;
import com.allatra.commons.utils.valueobserver.OneTimeValueObserver;
import com.allatra.commons.utils.valueobserver.ValueObserver;
import com.allatra.helper.Utils;
import com.allatra.libqoocotalk.R;
import com.allatra.libui.bridge.LibUIBridge;
import com.allatra.drawing.activityhelper.DrawingActivity;
import com.allatra.drawing.activityhelper.DrawingActivityHelper;
import com.allatra.platformapi.JavaBridge;
import com.allatra.service.AudioPlayTask;
import com.allatra.service.Settings;
import com.allatra.splash.Splash;
import com.allatra.view.RootResizeLayout;
import com.allatra.wechat.WXHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class WIGActivity extends AllatraActivity implements IWXAPIEventHandler, DrawingActivity {

	public static final String TAG = WIGActivity.class.getSimpleName();

	/**
	 * Intent extra keys read in initWebView: the cap on the load-progress bar while a splash is
	 * shown, whether to show the splash, and whether page script (not load progress) decides when
	 * the splash hides.
	 */
	public static final String PARAM_PROGRESS_LIMIT = "WebViewProgressLimit";
	public static final String PARAM_DISPLAY_SPLASH = "WebViewDisplaySplash";
	public static final String PARAM_PROGRESS_HIDE_MANAGED_BY_JS =
			"WebViewProgressHideManagedByJS";

	public static final String PARAM_REQUIRES_COCOS = "requiresCocos";
	public static final String URL_PARAMS_KEY = "urlParams";
	/**
	 * Request codes shared by startActivityForResult callers and onActivityResult; each code
	 * selects one branch there.
	 */
	public static final int REQUEST_CODE_RUN_URL = 100;
	public static final int REQUEST_CODE_TAKE_PICTURE = 101;
	public static final int REQUEST_CODE_PICK_IMAGE = 102;
	public static final int REQUEST_CODE_FILE_CHOOSER = 103;
	public static final int REQUEST_CODE_CAMERA_CHOOSER = 104;
	private JavaBridge javaBridge;
	private RootResizeLayout root;
	private WebViewEngine webView;
	private ProgressBar progressBar;
	private JavascriptInterface bridge;
	/**
	 * Overwritten by parseUrl with the configured API host before it is used to build relative
	 * URLs.
	 */
	private String server = "http://appdev.example";
	private TextView noConnectionView;
	private boolean cocosDisplayed = false;

	private ValueCallback<Uri> filePathCallback;
	private ValueCallback<Uri[]> filePathsCallback;

	/**
	 * Callback id taken from the extras of the last intent started for result; onActivityResult
	 * sends it only when it is positive and the request code is REQUEST_CODE_RUN_URL, then resets
	 * it to -1.
	 */
	private int destroyCallback = -1;
	/**
	 * Id passed in by the starting intent and handed back unchanged by getDestroyCallback.
	 */
	private int prevDestroyCallback = -1;
	/**
	 * One-shot listener: onActivityResult sends it a single message and then clears it.
	 */
	private Handler resultHandler = null;
	/**
	 * True when this screen reuses the previous JavaBridge as a child browser; then URL parsing
	 * and setBaseUrl are skipped, and navigation and errors are reported to the parent bridge.
	 */
	private boolean inheritParentJavaBridge;
	/**
	 * Set in onResume and cleared in onDestroy only if it still points here, so it names the most
	 * recently resumed live instance.
	 */
	private static WIGActivity lastInstance;
	private boolean displaySplash;
	private Splash splash;
	private int progressLimit;
	private boolean progressHideManagedByJS;
	private boolean stopSoundsOnPause;
	private final DrawingActivityHelper drawingActivityHelper = new DrawingActivityHelper();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Allatra", "WIGActivity.OnCreate()");

		Intent intent = getIntent();
		Uri uri = intent.getData();
		// A data URI together with a resumed instance means the app is already running: the URI
		// goes to that instance's bridge and this new activity closes without building any UI.
		if (uri != null) {
			if (lastInstance != null) {
				javaBridge = JavaBridge.getLastInstance();
				if (javaBridge != null) {
					javaBridge.getDeviceAPI().onUriLaunchFinished(uri);
				}
				// hand the URI to the running bridge and close this instance
				finish();
				return;
			}
		}

		if (intent.getBooleanExtra(PARAM_REQUIRES_COCOS, false) && !isCocosEnabled()) {
		    Log.e("Allatra", "WIGActivity.OnCreate() Restarting application due to Cocos initialization failure!");
		    Utils.doAppRestart(this);
        }

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Read before the views are built so getDestroyCallback works even if page loading is
		// deferred.
		prevDestroyCallback = intent.getIntExtra("prevDestroyCallback", -1);
		stopSoundsOnPause = intent.getBooleanExtra("StopSoundsOnPause", false);

		ValueObserver wasShowing = new OneTimeValueObserver<>();

		setContentView(R.layout.activity_wig_full);
		root = (RootResizeLayout) findViewById(R.id.root);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		noConnectionView = (TextView) findViewById(R.id.no_connection_view);
		splash = new Splash(this, wasShowing);
		// The root layout becomes the frame for the GL view, which starts invisible until
		// displayCocos shows it.
		if (isCocosEnabled()) {
			mFrameLayout = root;
			init();
			getGLSurfaceView().setVisibility(View.INVISIBLE);
		}

		WXHelper.init(this, intent);
		PushNotificationManager.register(getApplicationContext());

		// initWebView must run before the helper and JavaBridge receive webView, and it sets
		// displaySplash, which is read below.
		initWebView(intent);
		drawingActivityHelper.initialize(webView);

		String url = "";
		inheritParentJavaBridge = intent.getBooleanExtra("inheritParentJavaBridge", false);
		// A fresh bridge is bound to this WebView and gets the URL from parseUrl; an inherited
		// bridge keeps its own base URL and the PlayURL extra is loaded as given.
		if (!inheritParentJavaBridge) {
			url = parseUrl(intent);
			javaBridge = JavaBridge.getInstance(this, webView);
			javaBridge.setVideoLayout(root);
		} else {
			// inherit last running instance of JavaBridge
			javaBridge = JavaBridge.getLastInstance();
			url = intent.getStringExtra("PlayURL");
		}
		// With a splash, the load waits until the splash reports through wasShowing; finalUrl
		// exists because the lambda needs an effectively final copy.
		if (displaySplash) {
			String finalUrl = url;
			wasShowing.addListener((Action1<Boolean>) o -> loadUrl(finalUrl));
		} else {
			loadUrl(url);
		}

	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebView(Intent intent) {
		webView = (WebViewEngine) findViewById(R.id.webview);
		int sdkVersion = Build.VERSION.SDK_INT;

		progressLimit = intent.getIntExtra(PARAM_PROGRESS_LIMIT, 100);
		displaySplash = intent.getBooleanExtra(PARAM_DISPLAY_SPLASH, false);
		progressHideManagedByJS = intent.getBooleanExtra(PARAM_PROGRESS_HIDE_MANAGED_BY_JS, false);
		// Both settings default to true when the extras are absent; the paramTextZoom value is the
		// UseWideViewPort extra.
		boolean paramLoadOverview = intent.getBooleanExtra("LoadWithOverviewMode", true);
		boolean paramTextZoom = intent.getBooleanExtra("UseWideViewPort", true);
		Log.d("Allatra", "WIGActivity params: LoadWithOverviewMode=" + paramLoadOverview
				+ " useWideViewPort=" + paramTextZoom);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(paramLoadOverview);
		webSettings.setUseWideViewPort(paramTextZoom);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setAllowFileAccessFromFileURLs(true);
		webSettings.setAllowUniversalAccessFromFileURLs(true);
		// Page script reaches these four objects under the given global names and can call their
		// methods annotated with @JavascriptInterface.
		bridge = new JavascriptInterface(this);
		webView.addJavascriptInterface(bridge, "qasarBridge");
		webView.addJavascriptInterface(new LibUIBridge(), "libUIBridge");
		webView.addJavascriptInterface(new LibCommonsBridge(), "libCommonsBridge");
		webView.addJavascriptInterface(new AllatraJavaScriptInterface(), "allatraBridge");
		showProgressView();

        webView.setWebViewClient(new MyWebViewClient());

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (progressBar == null)
					return;
				// Each new load that starts after the bar was hidden makes it visible again.
				if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
					progressBar.setVisibility(ProgressBar.VISIBLE);
				}
				if (displaySplash) {
					// Load progress is scaled into 0..progressLimit: with a limit of 80, 50%
					// loaded shows 40 and a finished load shows 80, so the splash hides here only
					// when the scaled value reaches exactly 100, as with the default limit of 100;
					// otherwise changeProgress and endProgress finish it.
					int modifiedProgress = (int) (newProgress * ((double)progressLimit / 100));
					progressBar.setProgress(modifiedProgress);
					if (!progressHideManagedByJS && modifiedProgress == 100) {
						endProgress();
					}
				}
				else {
					progressBar.setProgress(newProgress);
					if (newProgress == 100) {
						progressBar.setVisibility(ProgressBar.GONE);
					}
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			// These two overloads have no @Override; the chosen file comes back through
			// filePathCallback in onActivityResult.
			public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
				WIGActivity.this.filePathCallback = filePathCallback;
				openFileChooser(filePathCallback, acceptType, null);
			}

			public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
				WIGActivity.this.filePathCallback = filePathCallback;
				// A capture value of "*" opens the camera chooser; any other value, including null
				// from the two-argument overload, opens a file chooser filtered by acceptType.
				if ("*".equals(capture)) {
					javaBridge.getImagePickerAPI().showCameraChooser(REQUEST_CODE_CAMERA_CHOOSER);
				}
				else {
					javaBridge.getImagePickerAPI().showFileChooser(REQUEST_CODE_FILE_CHOOSER, acceptType);
				}
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Stored so onActivityResult can deliver the URIs; returning false when the
				// chooser intent fails to start tells the WebView no chooser is showing. The
				// overridden startActivityForResult also resets destroyCallback to -1 here,
				// because the chooser intent carries no destroyCallback extra.
				WIGActivity.this.filePathsCallback = filePathCallback;
				if (android.os.Build.VERSION.SDK_INT >= 21) {
					Intent intent = fileChooserParams.createIntent();
					try {
						startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}
				return true;
			}
		});

		// The WebView is non-focusable unless the Focusable extra is true.
		boolean cbFocusable = intent.getBooleanExtra("Focusable", false);
		if (!cbFocusable) {
			webView.setFocusable(false);
			webView.setFocusableInTouchMode(false);
		}
	}

	/**
	 * Shows either the splash or the plain progress bar, never both, depending on displaySplash.
	 */
	private void showProgressView() {
		if (displaySplash) {
			splash.showOnReady();
		}
		else {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only a bridge created by this activity gets its base URL updated; an inherited bridge keeps
	 * the parent's.
	 */
	private void loadUrl(String url) {
		if (!inheritParentJavaBridge) {
			javaBridge.setBaseUrl(url);
		}
		Log.d("Allatra", "PlatformAPI run URL:" + url);
		webView.loadUrl(url);
	}

	/**
	 * LocalURL takes precedence over PlayURL, and with neither the result is empty. Example with
	 * major version 3: LocalURL set and no urlParams gives url = LocalURL and stored params
	 * "?v=3"; PlayURL "/game" gives server + "/game?v=3"; PlayURL "/game?a=1" gives "...&v=3"; a
	 * PlayURL starting with "http" is used unchanged. urlParams is saved to default preferences in
	 * every case, possibly as null.
	 */
	public String parseUrl(Intent intent) {
		String urlParams = intent.getStringExtra(WIGActivity.URL_PARAMS_KEY);
		Log.d(TAG, "URL_PARAMS_KEY: " + urlParams);
		int majorVersion = Utils.getMajorVersion(this);
		String localUrl = intent.getStringExtra("LocalURL");
		Log.d(TAG, "LocalURL: " + localUrl);
		String playUrl = intent.getStringExtra("PlayURL");

		String url = "";
		server = Settings.getAPIHost(this);
		if (localUrl != null) {
            if (urlParams == null) {
                urlParams = "";
            }
            // The version is appended to urlParams, not to the local URL itself, so it only
            // reaches the page through the saved preference.
            urlParams += urlParams.contains("?") ? "&" : "?";
            urlParams += "v=" + majorVersion;
            url = localUrl;
        }
		else if (playUrl != null) {
			if (playUrl.startsWith("http")) {
				url = playUrl;
			}
			else {
				url = server + playUrl;
				url += url.contains("?") ? "&" : "?";
				url += "v=" + majorVersion;
			}
		}

		Log.d(TAG, "WIGActivity urlParams: " + urlParams);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putString(WIGActivity.URL_PARAMS_KEY, urlParams);
        // commit() writes synchronously, so the value is stored before the URL is returned and
        // loaded.
        prefEditor.commit();
        return url;
    }

	/**
	 * Repeats the startup sequence for a new intent: progress view first, then the parsed URL is
	 * loaded at once, with no wait on the splash.
	 */
	public void reloadWebView(Intent intent){
		showProgressView();
		loadUrl(parseUrl(intent));
	}

	/**
	 * Maps page-reported progress 0..100 onto the rest of the bar above progressLimit: with a
	 * limit of 80 and progress 50 the bar shows 80 + 10 = 90, and progress 100 shows 100.
	 */
	public void changeProgress(int progress){
		if (progressBar != null) {
			progressBar.setProgress(progressLimit + (int)((progress * ((100 - progressLimit) / 100.0))));
		}
	}

	public void endProgress(){
		splash.hide();
	}

	/**
	 * A null or empty message hides the view; any other text brings it above the WebView and shows
	 * it.
	 */
	public void showNoConnectionView(String message) {
		noConnectionView.bringToFront();
		noConnectionView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		noConnectionView.setText(message);
	}

	public static WIGActivity getLastInstance() {
		return lastInstance;
	}

	public static WIGActivity getCocosInstance(){
        return (WIGActivity)cocosInstance;
	}

	public WebView getView(){
		return webView;
	}

	public JavaBridge getJavaBridge() {
		return javaBridge;
	}

	public boolean isCocosDisplayed(){
		return cocosDisplayed;
	}

    @Override
    public boolean initializeImmediately() {
	    return false;
    }

	@Override
	public void onPause() {
		super.onPause();
        Log.d("Allatra", "WIGActivity.OnPause()");
		// Mirrors onResume: the shared engines and audio listeners are detached so a paused screen
		// receives no engine calls or audio results.
		LibCommonsCore.getJSEngineCore().unregisterEngine();
		EngineCore.INSTANCE.unregisterEngine(null);
		LibCommonsCore.getAudioCore().registerResultListeners(null, null);
		// The page's window.onPause runs only if the page defines it.
		webView.loadUrl("javascript: window.onPause && window.onPause();");
		javaBridge.getQasarAPI().stopRecognizing();
		// either release all audio or just pause it so onResume() can resume it
		if (stopSoundsOnPause) {
			javaBridge.releaseAllAudio();
		}
		else {
			javaBridge.getJavaScriptInterface().pauseAllAudio();
		}
		javaBridge.pauseAllVideo();
		javaBridge.getDeviceAPI().onPausePressed();
	}

	@Override
	public void onResume() {
		super.onResume();
        Log.d("Allatra", "WIGActivity.OnResume()");
        // Set on every resume, so the instance most recently in the foreground is the one other
        // launches and responses find.
        lastInstance = this;
		LibCommonsCore.getJSEngineCore().registerEngine(webView);
		EngineCore.INSTANCE.registerEngine(null, webView);
		// Audio results are forwarded to page script as callbacks through the current bridge.
		LibCommonsCore.getAudioCore().registerResultListeners(
				(callbackId, callbackValue) -> javaBridge.performCallback(callbackId, String.valueOf(callbackValue)),
				javaBridge.getStrAudioCallback()
		);
		if (!stopSoundsOnPause) {
			javaBridge.getJavaScriptInterface().resumeAllAudio();
		}
		javaBridge.resumeAllVideo();
		webView.loadUrl("javascript: window.onResume && window.onResume();");
		javaBridge.getDeviceAPI().onResumePressed();
	}

	@Override
	public void back() {
		Log.d("Allatra", "WIGActivity::onBack called");
		// Order matters: canHandleBack from the base class wins first; otherwise nothing happens
		// until the page's back callback is ready.
		if (canHandleBack()) {
			super.back();
		} else if (javaBridge.getDeviceAPI().isBackCallbackReady()) {
			// A child browser tells the parent bridge it was cancelled and always closes; a
			// top-level page may consume back, and closes only when onBack returns false.
			if (inheritParentJavaBridge) {
				javaBridge.getDeviceAPI().onChildBrowserPageCancelled();
				super.back();
			}
			else {
				// the page handles back itself when onBack() returns true
				if (!javaBridge.getDeviceAPI().onBack()) {
					super.back();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.d("Allatra", "WIGActivity.onDestroy()");
		// A newer instance may already have replaced lastInstance, so it is only cleared when it
		// still points here.
		if (lastInstance == this) {
			lastInstance = null;
		}
		// Resources are released only if the WebView was created; super.onDestroy runs last in
		// either case.
		if (webView != null) {
			cleanup();
			bridge.player.release();
			bridge.bgPlayer.release();
			drawingActivityHelper.releaseResources();
		}
		super.onDestroy();
	}

	@Override
	public DrawingActivityHelper getDrawingActivityHelper() {
		return drawingActivityHelper;
	}

	public void cleanup() {
        Log.d("Allatra", "WIGActivity.cleanup()");
		// The WebView is emptied and destroyed, and the field is then pointed at a new detached
		// engine, so later calls through webView, such as the audio completion listeners, reach a
		// live object and not the destroyed one.
		webView.loadUrl("file:///android_asset/cloudapp/empty.html");
		webView.freeMemory();
		webView.destroy();
		webView = new WebViewEngine(getApplicationContext());
		javaBridge.getQasarAPI().stopRecognizing();
		javaBridge.releaseAllAudio();
		javaBridge.releaseAllVideo();
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		back();
	}

    @Override
    public void onReq(BaseReq baseReq) {
        Log.v("WeChat onReq ", "type: " + baseReq.getType());
    }

    /**
     * Uses this activity's bridge, or the last created one when none is set here. Auth replies
     * become {"result":{"errorCode":n,"code":...}} for the auth handler; share replies become
     * {"result":{"errorCode":n}} for the share handler; other response types are ignored.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "resp type: " + baseResp.getClass().getName());
        JavaBridge javaBridge = this.javaBridge != null ? this.javaBridge : JavaBridge.getLastInstance();
        if (javaBridge == null) {
            // no java bridge registered, bail out
            return;
        }

        try {
            JSONObject result = new JSONObject();
            result.put("errorCode", baseResp.errCode);
            JSONObject response = new JSONObject();

            if (baseResp instanceof SendAuth.Resp) {
                SendAuth.Resp r = (SendAuth.Resp) baseResp;
                String code = r.code;
                Log.d(TAG, "auth code: " + code);
                result.put("code", code);
                response.put("result", result);
                javaBridge.getSNSAPI().fireAuthFinished(response);
            }
            else if (baseResp instanceof SendMessageToWX.Resp) {
                response.put("result", result);
                javaBridge.getSNSAPI().fireShareFinished(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public int getFragmentRootId() {
		return R.id.root;
	}

	/**
	 * Returns the id received from the starting intent, not the destroyCallback field.
	 */
	public int getDestroyCallback() {
		return prevDestroyCallback;
	}

	public void registerResultHandler(Handler resultHandler) {
		this.resultHandler = resultHandler;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.v("Allatra", "WIGActivity.onActivityResult " +  requestCode + " " + resultCode);
		super.onActivityResult(requestCode, resultCode, intent);
		// The run-URL branch needs a positive destroyCallback; a missing result intent sends an
		// empty string, which becomes an empty JavaScript array in sendCallback.
		if (destroyCallback > 0 && requestCode == REQUEST_CODE_RUN_URL) {
			String userResult = intent != null ? intent.getStringExtra("userResult") : "";
			bridge.sendCallback(destroyCallback, userResult);
			destroyCallback = -1;
		}
		else if (requestCode == REQUEST_CODE_TAKE_PICTURE || requestCode == REQUEST_CODE_PICK_IMAGE) {
			javaBridge.getImagePickerAPI().resultCallback(requestCode, resultCode, intent);
		}
		else if ((requestCode == REQUEST_CODE_FILE_CHOOSER || requestCode == REQUEST_CODE_CAMERA_CHOOSER)) {
			// On API 21+ the platform parses the result into the multi-file callback; older
			// versions wrap one data URI and deliver it, or null when cancelled or empty, to the
			// single-file callback.
			if (Build.VERSION.SDK_INT >= 21) {
				Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
				if(filePathsCallback != null) {
					filePathsCallback.onReceiveValue(results);
					filePathsCallback = null;
				}
			}
			else {
				Uri[]results = null;
				if (intent != null && resultCode == RESULT_OK) {
					Uri data = intent.getData();
					if (data != null) {
						results = new Uri[]{data};
					}
				}
				if(filePathCallback != null) {
					filePathCallback.onReceiveValue(results != null ? results[0] : null);
					filePathCallback = null;
				}
			}
		}
		// Runs after any of the branches above, so the handler sees every result once: what is
		// RESULT_OK, arg1 the result code, arg2 the request code, obj the intent.
		if (resultHandler != null) {
			Log.v("Allatra", "WIGActivity sends message");
			resultHandler.sendMessage(resultHandler.obtainMessage(RESULT_OK, resultCode, requestCode, intent));
			resultHandler = null;
		}
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

	    Window w = getWindow();
	    View view = w.getCurrentFocus();
	    // Only key-down events for the D-pad codes from KEYCODE_DPAD_UP through
	    // KEYCODE_DPAD_CENTER, plus ENTER, are reported, as the decimal key code string; every
	    // event still goes on to normal dispatch.
	    if (event.getAction() == KeyEvent.ACTION_DOWN && ((keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER) || 	keyCode == KeyEvent.KEYCODE_ENTER))  {
		    android.util.Log.i("dispathKeyEvent", "keyCode: " + keyCode);
		    javaBridge.getDeviceAPI().onDeviceKeyPressed(String.valueOf(keyCode));
	    }
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Every start through this activity overwrites destroyCallback, with -1 when the intent
		// has no such extra, so only the latest request's callback survives.
		destroyCallback = intent.getIntExtra("destroyCallback", -1);
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Unlike hideCocos this does not post to the UI thread, so it must be called from it.
	 */
	public void displayCocos(){
		if (isCocosEnabled()) {
			cocosDisplayed = true;
			showGLView();
		}
	}

	public void hideCocos(){
		if (isCocosEnabled()) {
			cocosDisplayed = false;
			WIGActivity.this.runOnUiThread(() -> {
				try {
					hideGLView();
				} catch (Exception e) {
					Log.i(TAG, "Exception! " + e.getMessage());
				}
			});
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Back from the GL view hides that view when it is shown; otherwise it runs normal back
     * handling on the UI thread.
     */
    public void cocosBackClicked() {
	    if (isCocosEnabled()) {
            if (cocosDisplayed) {
                hideCocos();
            }
            else {
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       try {
						   WIGActivity.this.onBackPressed();
					   } catch (Exception e) {
						   Log.i(TAG, "Exception! " + e.getMessage());
					   }
                   }
               });
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.v("Allatra", "onPageFinished: " + url);
		}

		/**
		 * Errors are only acted on in child-browser mode: the activity finishes and the parent
		 * bridge receives {"result":{"errorCode","errorMessage","url"}}.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
									String failingUrl) {
			Log.v("Allatra", "onReceivedError: " + errorCode + " " + description + " " + failingUrl);
			if (!inheritParentJavaBridge) {
				return;
			}
			WIGActivity.this.finish();
			try {
				JSONObject result = new JSONObject();
				result.put("errorCode", errorCode);
				result.put("errorMessage", description);
				result.put("url", failingUrl);
				JSONObject response = new JSONObject();
				response.put("result", result);
				javaBridge.getDeviceAPI().onChildBrowserPageFailed(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			Log.v("Allatra", "onLoadResource: " + url);
			super.onLoadResource(view, url);
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			Log.v("Allatra", "onScaleChanged: " + oldScale + " to " + newScale);
			super.onScaleChanged(view, oldScale, newScale);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			Log.v("Allatra", "shouldInterceptRequest: " + url);
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * In child-browser mode each navigation is reported to the parent with errorCode 0 before
		 * default handling decides the load.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("Allatra", "shouldOverrideUrlLoading: " + url);
			if (inheritParentJavaBridge) {
				try {
					JSONObject result = new JSONObject();
					result.put("errorCode", 0);
					result.put("url", url);
					JSONObject response = new JSONObject();
					response.put("result", result);
					javaBridge.getDeviceAPI().onChildBrowserPageLoaded(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

    public class AllatraJavaScriptInterface {
        @android.webkit.JavascriptInterface
        public void closeActivity() {
            finish();
        }
    }

	/**
	 * Owns two media players, one for effects and one for background audio, controlled from page
	 * script. A player starts as soon as it is prepared, and when playback completes the page's
	 * matching command instance is told to stop.
	 */
	public class JavascriptInterface {

		MediaPlayer player = new MediaPlayer();
		MediaPlayer bgPlayer = new MediaPlayer();

		public JavascriptInterface(Context cb) {
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer preparedPlayer) {
					// The identity check ties each listener to its own player, so a prepared event
					// can only start the player it belongs to.
					if (preparedPlayer == player){
						player.start();
					}

				}
			});

			bgPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer preparedPlayer) {
					if (preparedPlayer == bgPlayer){
						bgPlayer.start();
					}
				}
			});

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer completedPlayer) {
					webView.loadUrl("javascript:playAudioCommand.playingInstance.stop();");
				}
			});

			bgPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer completedPlayer) {
					webView.loadUrl("javascript:playBackgroundAudioCommand.playingInstance.stop();");
				}
			});
			Log.i(TAG, "Constr Javascr");
		}

		@android.webkit.JavascriptInterface
		public void log(String message) {
			Log.i("AllatraWeb", message);
		}

		@android.webkit.JavascriptInterface
		public void playStart(String url){
			Log.i("Javascript", url);
			// Preparation is left to AudioPlayTask; the prepared listener above then starts
			// playback.
			new AudioPlayTask(WIGActivity.this, player, "").execute(url);
		}

		@android.webkit.JavascriptInterface
		public void playStop(){
			Log.i("Javascript", "playStop");
			player.stop();
		}

		@android.webkit.JavascriptInterface
		public void bgPlayStart(String url){
			Log.i("Javascript", url);
			new AudioPlayTask(WIGActivity.this, bgPlayer, "").execute(url);
		}

		@android.webkit.JavascriptInterface
		public void bgPlayStop(){
			Log.i("Javascript", "playStop");
			bgPlayer.stop();
		}

		@android.webkit.JavascriptInterface
		public void startRecognition() {
			Log.i("Javascript", "startRecognition");
		}

		@android.webkit.JavascriptInterface
		public void tapToStop() {
			Log.i("Javascript", "tapToStop");
		}

		@android.webkit.JavascriptInterface
		public void stopRecognition() {
			Log.i("Javascript", "stopRecognition");
		}

		@android.webkit.JavascriptInterface
		public void setRecGrammar(String grammar) {
			Log.i("Javascript", "SetRecGrammar: " + grammar);
		}

		/**
		 * callbackId and userResult are spliced unquoted into script: id 7 with userResult
		 * "\"ok\"" runs NativeBridge.resultForCallback(7, ["ok"]), so userResult must already be a
		 * valid JavaScript expression or empty. Loading goes through runOnUiThread because
		 * script-interface calls arrive off the UI thread.
		 */
		@android.webkit.JavascriptInterface
		public void sendCallback(int callbackId, String userResult) {
			Log.v(TAG, "sending callback: " + callbackId + " " + userResult);
			String url = String.format("javascript:NativeBridge.resultForCallback(%s, [%s])",
					callbackId, userResult);
			runOnUiThread(() -> webView.loadUrl(url));
		}

		@android.webkit.JavascriptInterface
		public void initApp(String extendedClass, String soundPath, String vocabPath, String uttPath, int maxClients, int minRecLength) {
		}
	}
}
