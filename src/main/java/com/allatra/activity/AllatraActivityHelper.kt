/*
 * Sets up an activity and its WebView start URL on the activity's behalf. onCreate locks portrait
 * orientation and applies the theme before calling the host's super, then keeps the screen on. The
 * config is filled in by an "onIntentReceived" flow event and read by parseUrl, so that event must
 * arrive before parseUrl is called or the lateinit read throws. parseUrl saves the query part plus
 * a version parameter to preferences and returns the bare URL. The two fullscreen methods switch
 * drawerLayout and the window between edge-to-edge and normal layout.
 */
package com.allatra.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

import androidx.core.content.ContextCompat
import androidx.core.content.edit

import com.allatra.activity.dto.AllatraConfigDTO
import com.allatra.commons.flow.FlowCore
import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.isRemoteUrl
import com.allatra.lifecycle.isLauncherIntent
import com.allatra.lifecycle.prepareLauncherIntent
import com.allatra.preferences.getPrefs
import com.allatra.ui.utils.UIUtils

import timber.log.Timber

class AllatraActivityHelper {

    /**
     * Pending WebView file-chooser callback; it is cleared after one delivery so the same result
     * is never sent twice.
     */
    private var filePathsCallback: ValueCallback<Array<Uri>>? = null

    private lateinit var configDTO: AllatraConfigDTO

    /**
     * Registered at construction so a config intent can arrive before parseUrl reads configDTO.
     */
    init {
        listenForIntent()
    }

    fun onCreate(activity: Activity, savedInstanceState: Bundle?, superFun: (savedInstanceState: Bundle?) -> Unit) {
        detectAndSetOrientation(activity)
        restoreTheme(activity)
        // Orientation and theme are set before super so the first inflation already uses them.
        superFun(savedInstanceState)

        // keep screen on
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.v("WIGActivity.onActivityResult %s %s", requestCode, resultCode)

        if (requestCode == REQUEST_CODE_FILE_CHOOSER || requestCode == REQUEST_CODE_CAMERA_CHOOSER) {
            filePathsCallback?.apply {
                // parseResult gives the picked URIs, or null when the chooser was cancelled.
                onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
                filePathsCallback = null
            }
        }
    }

    fun getFragmentRootId() = R.id.root

    fun forceFragmentRootFullscreenState(activity: Activity, statusBarColor: Int): Boolean {
        Timber.tag(activity.javaClass.simpleName).d("forcing fragment root to fullscreen state")

        activity.findViewById<View>(R.id.drawerLayout).fitsSystemWindows = false
        activity.window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Stable fullscreen layout lets content draw under the status bar, which then shows
            // the given colour.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            this.statusBarColor = statusBarColor
        }
        return true
    }

    fun restoreFragmentRootScreenState(activity: Activity): Boolean {
        Timber.tag(activity.javaClass.simpleName).d("restore fragment root screen state")

        activity.findViewById<View>(R.id.drawerLayout).fitsSystemWindows = true
        activity.window.apply {
            // Zero clears the fullscreen layout flags set by forceFragmentRootFullscreenState.
            decorView.systemUiVisibility = 0
            statusBarColor = ContextCompat.getColor(activity, R.color.statusBarColor)
        }
        return true
    }

    fun parseUrl(): String {
        val playUrl = configDTO.playURL
        val isLocalUrl = !playUrl.isRemoteUrl
        var url = ""

        var urlParams = ""
        if (playUrl.isNotEmpty()) {
            // Local paths lose a three-digit suffix, e.g. "cloudapp123/index.html" becomes
            // "cloudapp/index.html".
            val sntzdUrl = if (isLocalUrl) playUrl.replace(Regex("cloudapp\\d{3}"), "cloudapp") else playUrl

            //extract url params
            val qmIndex = sntzdUrl.indexOf('?')
            // Example: "index.html?a=1" splits into url "index.html" and urlParams "?a=1".
            url = if (qmIndex != -1) sntzdUrl.substring(0, qmIndex) else sntzdUrl
            urlParams = if (qmIndex != -1) sntzdUrl.substring(qmIndex) else ""

            url = when {
                isLocalUrl -> {
                    if (!url.startsWith("file:///android_asset")) {
                        "file:///android_asset" + (if (url.startsWith("/")) url else "/$url")
                    } else {
                        url
                    }
                }
                // Relative remote paths are prefixed with the stored API host.
                !sntzdUrl.startsWith("http") -> "${getAllatraAPIHost()}$url"
                else -> url
            }
        }

        // The version is added even when playUrl is empty, e.g. "?a=1" becomes "?a=1&v=7" and ""
        // becomes "?v=7"; the returned URL is then "".
        urlParams += (if (urlParams.contains("?")) "&" else "?") + "v=${getAllatraMajorVersion()}"
        getPrefs().edit {
            putString(URL_PARAMS_KEY, urlParams)
            apply()
        }
        Timber.d("WebView URL: %s", url)
        Timber.d("WebView URL params: %s", urlParams)
        return url
    }

    fun normalizeIntent(intent: Intent): Intent {
        // Launcher intents are prepared in place; the same instance is always returned.
        intent.takeIf { isLauncherIntent(it) }?.let { prepareLauncherIntent(it) }
        return intent
    }

    fun listenForIntent() {
        FlowCore.addListener("onIntentReceived") {
            // A null payload or one without "json" leaves the current config unchanged.
            it?.apply {
                if (containsKey("json")) {
                    configDTO = StorageUtils.fromJson(get("json") as String, AllatraConfigDTO::class.java)
                }
            }
            true
        }
    }

    private fun detectAndSetOrientation(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun restoreTheme(activity: Activity) {
        activity.setTheme(R.style.AllatraTheme)
        // The splash status bar colour is only used when started from the launcher.
        activity.intent.takeIf { isLauncherIntent(it) }?.apply {
            UIUtils.setStatusBarColor(activity, R.color.splash)
        }
    }
}
