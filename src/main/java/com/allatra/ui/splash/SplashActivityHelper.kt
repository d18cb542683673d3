/*
 * Drives a splash overlay for one activity. It reads a SplashDTO from the launch intent or from
 * later onIntentReceived events, loads a SplashConfig asynchronously, and then shows, updates and
 * removes the splash layout or screen together with its progress bar and error text. initialize
 * must run before the other methods because it fills the lateinit views and dto. showOnReady then
 * waits on configObserver and calls show once a config arrives. isShown links show and hide, and
 * the onSetupStatusBar listener is registered only between them.
 */
package com.allatra.ui.splash

import android.animation.Animator
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.allatra.commons.appContext
import com.allatra.commons.flow.FlowCore
import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.commons.utils.valueobserver.OneTimeValueObserver
import com.allatra.commons.utils.valueobserver.ValueObserver
import com.allatra.lifecycle.isLauncherIntent
import com.allatra.ui.UICore
import com.allatra.ui.animation.AnimatorFinishListener
import com.allatra.ui.dto.bridge.StatusBarDTO
import com.allatra.ui.screen.ScreenImpl
import com.allatra.ui.screenmanager.ScreenManager
import com.allatra.ui.splash.dto.SplashDTO
import com.allatra.ui.utils.UIUtils
import com.allatra.ui.views.view.Shade
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import timber.log.Timber

class SplashActivityHelper(private val act: Activity) {
    /**
     * Receives the config emitted by loadConfig; show uses it directly and hide reads screenId and
     * leaveTransition from its value.
     */
    private val configObserver: ValueObserver<SplashConfig> = OneTimeValueObserver<SplashConfig>()
    /**
     * Non-null only when initializeScreen took the layout-file path; hide uses this to choose
     * between removing the view and closing a screen.
     */
    private var splashScreen: RelativeLayout? = null

    private lateinit var dto: SplashDTO
    private lateinit var splashCover: View
    private lateinit var progressBar: ProgressBar
    private lateinit var noConnectionView: TextView
    private var isShown = false
    /**
     * Set by flowListener when the status bar is configured elsewhere during the splash, so hide
     * does not overwrite it with the default colour.
     */
    private var isUntimelyStatusBarSetup = false
    private lateinit var onReady: ValueObserver<Boolean>

    fun initialize(
        progressBar: ProgressBar, noConnectionView: TextView,
        splashCover: View, onReady: ValueObserver<Boolean>
    ) {
        this.progressBar = progressBar
        this.noConnectionView = noConnectionView
        this.splashCover = splashCover
        this.onReady = onReady

        // parseIntent must run first because prepareUI and loadConfig both read dto, and prepareUI
        // also needs the views assigned above.
        parseIntent()
        prepareUI()

        val splashPath = act.getString(R.string.splash_path)
        loadConfig(splashPath)
    }

    fun showOnReady() {
        if (dto.displaySplash) {
            // The splash is built only after loadConfig delivers a config; the isShown guard in
            // show makes repeated deliveries harmless.
            configObserver.addListener({ this.show(it) })
        } else {
            progressBar.visibility = View.VISIBLE
        }
    }

    fun hide() {
        if (!isShown) {
            return
        }

        if (!dto.keepSplash) {
            if (splashScreen != null) {
                (act as ScreenManager).root.removeView(splashScreen)
            } else {
                // The splash was opened as a screen, so it is closed through whichever
                // ScreenManager the observer supplies.
                UICore.screenManagerObserver.addListener { manager: ScreenManager ->
                    manager.close(
                        configObserver.value.screenId,
                        configObserver.value.leaveTransition
                    ) {}
                }
            }
        }

        progressBar.visibility = View.GONE
        noConnectionView.visibility = View.GONE

        // Without this flag, hide would replace a status bar that another screen configured while
        // the splash was up.
        if (!isUntimelyStatusBarSetup) {
            val dto = StatusBarDTO()
            dto.color = Shade(act, R.color.statusBarColor)
            dto.isLight = false
            UIUtils.setupStatusBar(dto)
        }
        splashScreen = null
        isShown = false

        // Stops tracking status bar changes once the splash is gone, because show registered this
        // listener.
        FlowCore.removeListener("onSetupStatusBar", flowListener)
    }

    fun hideCover() {
        // Fades the cover over 250 ms and only then sets it to GONE, so it stops covering the
        // views underneath.
        splashCover.animate().alpha(0f).setDuration(250)
            .setListener(AnimatorFinishListener { p0: Animator? -> splashCover.visibility = View.GONE })
            .start()
    }

    fun setProgress(progress: Int) {
        progressBar.progress = progress
    }

    fun setBusinessLogicLoadingProgress(progress: Int) {
        // Maps business-logic progress onto the range above progressLimit. For example, with limit
        // 40 and progress 50, the bar gets 40 + (60/100 × 50) = 70.
        setProgress(
            dto.progressLimit + ((100 - dto.progressLimit) / 100f * progress).toInt()
        )
    }

    fun setEngineLoadingProgress(progress: Int) {
        if (dto.displaySplash) {
            // Engine progress fills only 0 to progressLimit. For example, with limit 40 and
            // progress 50, the bar gets 20.
            setProgress((dto.progressLimit / 100f * progress).toInt())
            // Hides the splash at 100 only when the engine is not left to manage hiding.
            if (!dto.hideManagedByEngine && progress == 100) {
                hide()
            }
        } else {
            // Without a splash the engine uses the whole bar, and the bar disappears at 100.
            setProgress(progress)
            if (progress == 100) {
                progressBar.visibility = View.GONE
            }
        }
    }

    fun showError(errorMessage: String?) {
        // Brought to the front so the message shows above the splash views.
        noConnectionView.bringToFront()
        noConnectionView.visibility =
            if (errorMessage == null || errorMessage.isEmpty()) View.GONE else View.VISIBLE
        noConnectionView.text = errorMessage
    }

    fun ignoreBack(): Boolean {
        // True from the end of show until hide runs.
        return isShown
    }

    fun listenForIntent() {
        FlowCore.addListener("onIntentReceived", intentListener)
        // The helper is built before its activity is attached, so the application is appContext.
        (appContext as Application).registerActivityLifecycleCallbacks(destroyCallbacks)
    }

    private val intentListener: (Map<String, Any>?) -> Boolean = { data: Map<String, Any>? ->
        if (data != null && data.containsKey("json")) {
            val json = data["json"] as String
            // Replaces dto with the JSON carried by the event, so methods called afterwards use
            // the new values.
            dto = StorageUtils.fromJson<SplashDTO>(json, SplashDTO::class.java)
        }
        true
    }

    // Drops the intent listener once the owning activity is destroyed
    private val destroyCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityDestroyed(activity: Activity) {
            // The callbacks fire for every activity in the application, so only this helper's own
            // activity triggers cleanup.
            if (activity === act) {
                FlowCore.removeListener("onIntentReceived", intentListener)
                (appContext as Application).unregisterActivityLifecycleCallbacks(this)
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    // Remembers that the status bar was set up elsewhere while the splash was shown
    private val flowListener: (Map<String, Any>?) -> Boolean = { data: Map<String, Any>? ->
        isUntimelyStatusBarSetup = true
        false
    }

    /**
     * Property initializers and init blocks run in textual order, so this block must stay below
     * intentListener and destroyCallbacks, or it would register them before they are assigned.
     */
    init {
        listenForIntent()
    }

    private fun show(config: SplashConfig) {
        // Prevents a second overlay and a duplicate status bar listener if a config is delivered
        // again.
        if (isShown) {
            return
        }

        val manager = act as ScreenManager
        FlowCore.addListener("onSetupStatusBar", flowListener)
        initializeScreen(config)

        val screen = ScreenImpl()
        // Both views carry the same ScreenImpl instance under the R.integer.screen key.
        progressBar.setTag(R.integer.screen, screen)
        noConnectionView.setTag(R.integer.screen, screen)

        if (config.progressBarData != null) {
            config.progressBarData
                .injectData((act as ScreenManager).root, progressBar)
        }

        if (config.textData != null) {
            config.textData
                .injectData((act as ScreenManager).root, noConnectionView)
        }

        if (config.rootData != null) {
            // Root data is injected into the root's parent, with the root itself as the target
            // view.
            config.rootData
                .injectData((act as ScreenManager).root.parent as ViewGroup, (act as ScreenManager).root)
        }

        progressBar.visibility = View.VISIBLE
        progressBar.bringToFront()
        isShown = true
    }

    private fun initializeScreen(config: SplashConfig) {
        if (config.screenData == null && config.screenStr == null) {
            // With no screen data or string, the splash is a layout inflated by file name and
            // added on top of the root.
            splashScreen = UIUtils.inflateLayoutByName(act, config.fileName) as RelativeLayout?
            (act as ScreenManager).root.addView(splashScreen)
            splashScreen?.bringToFront()
            splashScreen?.visibility = View.VISIBLE

            if (config.statusBarPojo != null) {
                UIUtils.setupStatusBar(config.statusBarPojo)
            }
            // The layout path is ready at once; the screen path below signals readiness only
            // through perform's callback.
            onReady()
        } else {
            config.perform(null) { this.onReady() }
        }
    }

    private fun onReady() {
        hideCover()
        // Fades the cover and notifies the observer passed to initialize.
        onReady.value = true
    }

    private fun parseIntent() {
        val json: String? = act.intent.getStringExtra("json")
        Timber.d("Init splash with DTO: $json")
        if (json != null) {
            dto = StorageUtils.fromJson<SplashDTO>(json, SplashDTO::class.java)
        }
    }

    private fun prepareUI() {
        val launcherIntent: Boolean = isLauncherIntent(act.intent)
        // Outside a launcher start, the cover is removed at once with no fade.
        if (!launcherIntent) {
            splashCover.visibility = View.GONE
        }
        // No splash will be shown, so nothing else would call onReady; readiness is signalled here
        // instead.
        if (!dto.displaySplash) {
            hideCover()
            onReady.value = true
        }
    }

    private fun loadConfig(path: String): Job {
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Assertions.fail(throwable, "Can't parse splash configuration from file $path!")
        }
        // Runs on the main thread; any exception while loading or parsing is reported through
        // Assertions.fail with the path.
        return GlobalScope.launch(Dispatchers.Main + exceptionHandler) {
            splashConfigFlow(path, dto.splashId).collect {
                // Null emissions are skipped, so configObserver receives only actual configs.
                if (it != null) {
                    configObserver.value = it
                }
            }
        }
    }
}
