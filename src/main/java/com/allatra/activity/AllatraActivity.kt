/*
 * Hosts the app's screen container, made of a web view, a splash overlay and a fragment-based
 * screen manager, each run by a helper that the activity forwards its lifecycle, permission, back
 * and screen-command calls to. On creation the intent is normalized and the layout, web engine and
 * splash are set up. The URL parsed from the intent loads only once the splash reports ready. A
 * URL containing "flutter:" starts Flutter after a database query completes, and any other URL
 * loads in the web view. Each load registers the URL as a base URL with the execution context
 * after removing the one added before, and onDestroy removes the last one.
 */
package com.allatra.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.getExecutionContext
import com.allatra.commons.utils.valueobserver.OneTimeValueObserver
import com.allatra.commons.utils.valueobserver.ValueObserver
import com.allatra.database.DatabaseBridge
import com.allatra.drawing.activityhelper.DrawingActivity
import com.allatra.drawing.activityhelper.DrawingActivityHelper
import com.allatra.flutterwrapper.FlutterBridge
import com.allatra.lifecycle.Fragmented
import com.allatra.lifecycle.FragmentedActivityHelper
import com.allatra.lifecycle.LifecycleActivityHelper
import com.allatra.lifecycle.LifecycleEmitter
import com.allatra.lifecycle.PrimaryFragment
import com.allatra.lifecycle.PrimaryFragmentHost
import com.allatra.lifecycle.PrimaryFragmentHostHelper
import com.allatra.permissions.PermissionActivityHelper
import com.allatra.permissions.PermissionChecker
import com.allatra.permissions.PermissionsCore
import com.allatra.ui.commands.DirectCommand
import com.allatra.ui.screen.ScreenPojo
import com.allatra.ui.screenmanager.FragmentScreenManager
import com.allatra.ui.screenmanager.FragmentScreenManagerHelper
import com.allatra.ui.splash.SplashActivityHelper
import com.allatra.ui.splash.Splashy
import com.allatra.ui.views.drawer.Drawer
import com.allatra.ui.views.drawer.DrawerImpl
import com.allatra.webview.WebViewEngineHelper
import org.json.JSONException
import rx.functions.Action0

class AllatraActivity : AppCompatActivity(),
    FragmentScreenManager,
    PermissionChecker,
    LifecycleEmitter,
    Fragmented,
    Splashy,
    DrawingActivity,
    PrimaryFragmentHost {

    /**
     * Lifecycle events that the helper raises are passed on to the engine's callback dispatcher.
     */
    override val lifecycleActivityHelper = LifecycleActivityHelper {
        EngineCore.invokeCallback(it)
    }
    override val fragmentedActivityHelper = FragmentedActivityHelper(this)
    override val splashHelper = SplashActivityHelper(this)
    override val drawingActivityHelper = DrawingActivityHelper()
    override val primaryFragmentHostHelper = PrimaryFragmentHostHelper(this)

    private val webEngineHelper = WebViewEngineHelper()
    private val screenManagerHelper = FragmentScreenManagerHelper(this)
    private val permissionHelper = PermissionActivityHelper(this)
    private val allatraActivityHelper = AllatraActivityHelper()

    override fun onCreate(savedInstanceState: Bundle?) {

        // The normalized intent goes to the lifecycle helper before super.onCreate runs, and the
        // activity's own intent field is not replaced here.
        val intent = allatraActivityHelper.normalizeIntent(intent)
        lifecycleActivityHelper.onNewIntent(intent)

        // super.onCreate is reached only through this lambda, so the helper controls when it runs
        // and which bundle it gets.
        allatraActivityHelper.onCreate(this, savedInstanceState) {
            super.onCreate(it)
        }

        // Fires once the splash helper reports ready, and the URL load below waits on it.
        val isSplashReady = OneTimeValueObserver<Boolean>()

        // init ui
        initUI(isSplashReady)

        // init web view
        initWebView()

        // init composition drawing
        drawingActivityHelper.initialize(webEngineHelper.webView)

        // Parsed now, at creation; a later setIntent does not change this value.
        val playUrl = allatraActivityHelper.parseUrl()

        // The destroyed check stops a late splash signal from loading into a finished activity.
        isSplashReady.addListener { if (!isDestroyed) loadUrl(playUrl) }
    }

    override fun onResume() {
        super.onResume()
        screenManagerHelper.onResume()
        // Registered in onResume and removed in onPause, so this activity is the permission
        // checker only while resumed.
        PermissionsCore.registerPermissionChecker(this)
        webEngineHelper.onResume()
        lifecycleActivityHelper.onResume()
    }

    override fun onPause() {
        super.onPause()
        screenManagerHelper.onPause()
        PermissionsCore.unregisterPermissionChecker()
        lifecycleActivityHelper.onPause()
        webEngineHelper.onPause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        screenManagerHelper.onConfigurationChanged(newConfig)
    }

    /**
     * Set by the first loadUrl call and never cleared; it tells loadUrl and onDestroy whether a
     * base URL must be removed.
     */
    private var isBaseUrlAdded = false

    override fun onDestroy() {
        // The engine is told of closing before the base URL is dropped and before the lifecycle
        // and drawing helpers are released.
        webEngineHelper.onWillClose()
        // Only an activity that got as far as loading its URL has a base URL to remove.
        if (isBaseUrlAdded) getExecutionContext().removeBaseUrl()
        lifecycleActivityHelper.onWillDestroy()
        drawingActivityHelper.releaseResources()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        lifecycleActivityHelper.onNewIntent(intent!!)
    }

    /**
     * The lifecycle helper sees the result before super, and allatraActivityHelper sees it after.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        lifecycleActivityHelper.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        allatraActivityHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Checks run in order and the first match wins. The splash may swallow back, a primary
        // fragment on top handles it, or else a defined back callback does. If none applies, the
        // press is ignored, because super.onBackPressed is never called.
        when {
            splashHelper.ignoreBack() -> return
            fragmentedActivityHelper.peekTopFragment() is PrimaryFragment ->
                primaryFragmentHostHelper.onTopPrimaryFragmentBackPressed()
            lifecycleActivityHelper.isBackCallbackDefined() -> lifecycleActivityHelper.onBack()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun requestPermissions(
        requestCode: Int,
        permission: String,
        callback: (success: Boolean) -> Unit
    ) {
        permissionHelper.requestPermissions(requestCode, permission, callback)
    }

    override fun modify(rawJson: String?) {
        screenManagerHelper.modify(rawJson)
    }

    override fun modify(data: String?, callback: String?) {
        screenManagerHelper.modify(data, callback)
    }

    override fun modifyWithData(commands: List<DirectCommand>?) {
        screenManagerHelper.modifyWithData(commands)
    }

    override fun modifyWithData(commands: List<DirectCommand>?, callback: String?) {
        screenManagerHelper.modifyWithData(commands, callback)
    }

    override fun show(screenPojo: ScreenPojo?) {
        screenManagerHelper.show(screenPojo)
    }

    override fun close(screenId: String?, transition: String?, onClose: Action0?) {
        screenManagerHelper.close(screenId, transition, onClose)
    }

    override fun back() {
        // Screen-manager back navigation comes first, and the activity finishes only when the
        // screen manager cannot go back.
        if (screenManagerHelper.canHandleBack()) {
            screenManagerHelper.back()
        } else {
            finish()
        }
    }

    override fun getScreen(screenId: String?) = screenManagerHelper.getScreen(screenId)

    /**
     * A new DrawerImpl is built on every call, and no instance is kept.
     */
    override fun getDrawer(): Drawer = DrawerImpl()

    override fun getRoot(): ViewGroup = findViewById(R.id.root)

    override fun getActivityContext(): Activity = this

    override fun getResourceNode() = screenManagerHelper.getResourceNode()

    override fun notifyResourcesUpdated() {
        screenManagerHelper.notifyResourcesUpdated()
    }

    override val fragmentRootId get() = allatraActivityHelper.getFragmentRootId()

    override fun setBackEnabled(backEnabled: Boolean) {
        screenManagerHelper.setBackEnabled(backEnabled)
    }

    /**
     * The new intent is delivered as at creation, then the page reloads from it; always true.
     */
    override fun onReplaceActivity(intent: Intent) = run {
        setIntent(intent)
        allatraActivityHelper.listenForIntent()
        splashHelper.listenForIntent()
        webEngineHelper.listenForIntent()
        lifecycleActivityHelper.onNewIntent(intent)
        reloadWebView()
        true
    }

    private fun reloadWebView() {
        // hide splash
        splashHelper.hide()
        screenManagerHelper.onWillRestart()
        // Handler() binds to the calling thread's looper, which is the main thread here. After 500
        // ms the splash is armed again and the URL is parsed again.
        Handler().postDelayed({
            if (isDestroyed) return@postDelayed
            try {
                splashHelper.showOnReady()
                loadUrl(allatraActivityHelper.parseUrl())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, 500)
    }

    private fun initWebView() {
        // Arms the splash before the engine reports progress, which needs splashHelper to have
        // been initialized by initUI already.
        splashHelper.showOnReady()
        webEngineHelper.setProgressListener { splashHelper.setEngineLoadingProgress(it!!) }
    }


    private fun loadUrl(url: String) {
        // A reload replaces this activity's base URL.
        if (isBaseUrlAdded) getExecutionContext().removeBaseUrl()
        isBaseUrlAdded = true
        // Matches "flutter:" anywhere in the URL, not only as a prefix; for example,
        // "flutter:AppStart" from the launcher listener takes this branch.
        if (url.contains("flutter:")) {

            getExecutionContext().addBaseUrl(url)

            // invokeOnCompletion runs when the query job finishes, whether it succeeded or failed,
            // so Flutter starts with an empty JSON argument either way and the query rows are not
            // read here.
            DatabaseBridge.selectSQL("{\"sql\":\"SELECT data FROM dailyVocab WHERE recordId=0\"}").invokeOnCompletion {
                FlutterBridge.startFlutter("{}")
            }
        } else {
            getExecutionContext().addBaseUrl(url)
            webEngineHelper.webView.loadUrl(url)
        }
    }

    /**
     * Must run first in onCreate, because it creates the web view that drawing setup and
     * initWebView rely on and hands the splash the ready observer.
     */
    private fun initUI(isSplashReady: ValueObserver<Boolean>) {
        // set view
        setContentView(R.layout.allatra_activity)

        // init engine
        webEngineHelper.initialize(findViewById(R.id.webview))

        // init splash
        splashHelper.initialize(
            findViewById(R.id.progress),
            findViewById(R.id.no_connection_view),
            findViewById(R.id.splash_cover),
            isSplashReady
        )
    }
}
