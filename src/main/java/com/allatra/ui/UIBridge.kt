package com.allatra.ui

import android.view.View
import android.webkit.JavascriptInterface
import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.lifecycle.LifeCycleMonitor
import com.allatra.ui.dto.bridge.AddTextResourcesDTO
import com.allatra.ui.dto.bridge.DisplayConfirmationDTO
import com.allatra.ui.utils.UIParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

object UIBridge : Bridge {
    override fun name() = "UIBridge"

    @JavascriptInterface
    fun executeCommands(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            executeCommandsAsync(rawJson, UIParser)
        }

    @JavascriptInterface
    fun setupRoot(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            setupRootAsync(rawJson, UIParser)
        }

    @JavascriptInterface
    fun getScreenConfig(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            getScreenConfigAsync(rawJson, UIParser)
        }

    @JavascriptInterface
    fun addTextResources(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val dto = UIParser.fromJson(rawJson, AddTextResourcesDTO::class.java)
            val sm = UICore.getCurrentScreenManager()
            // Passing coroutineContext keeps this coroutine a child of the outer one, with the
            // same exception handler. Main is needed because the text provider belongs to a
            // screen's views. If the screen or its provider is missing, nothing is added but the
            // callback still fires.
            GlobalScope.launch(coroutineContext + Dispatchers.Main) {
                sm.getScreen(dto.screenId)?.resourceNode?.textProvider?.addResources(dto.rawResources)
                EngineCore.invokeCallback(dto)
            }
        }

    @JavascriptInterface
    fun getTextResources(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            getTextResourcesAsync(rawJson, UIParser)
        }

    @JavascriptInterface
    fun showKeyboard(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            showKeyboardAsync(rawJson, UIParser)
        }

    @JavascriptInterface
    fun hideKeyboard(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            hideKeyboardAsync(rawJson, UIParser)
        }

    @JavascriptInterface
    fun setupDefaultResources(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            setupDefaultResourcesAsync(rawJson, UIParser)
        }

    @JavascriptInterface
    fun setupStatusBar(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            setupStatusBarAsync(rawJson, UIParser)
        }

    @JavascriptInterface
    fun makeScreenshot(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + makeScreenshotExceptionHandler(rawJson)) {
            makeScreenshotAsync(rawJson, UIParser)
        }

    @JavascriptInterface
    fun isLandscape(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            isLandscapeAsync(rawJson, UIParser)
        }

    @JavascriptInterface
    fun displaySpinner(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            displaySpinnerAsync(rawJson, UIParser)
        }

    @JavascriptInterface
    fun hideSpinner(rawJson: String) = GlobalScope.launch(Dispatchers.Main + defaultExceptionHandler(rawJson)) {
        hideSpinnerAsync(rawJson, UIParser)
    }

    @JavascriptInterface
    fun displayMessageBox(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            displayMessageBoxAsync(rawJson, UIParser)
        }

    @JavascriptInterface
    fun displayConfirmationBox(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val dto = UIParser.fromJson(rawJson, DisplayConfirmationDTO::class.java)
            // The activity is read on IO, but the dialog is shown on Main in a child coroutine
            // that keeps the same exception handler.
            val activity = LifeCycleMonitor.getCurrentActivity()
            GlobalScope.launch(coroutineContext + Dispatchers.Main) {
                activity.displayConfirmation(dto, DisplayConfirmationCallback(dto))
            }
        }

    @JavascriptInterface
    fun generateViewId(): Int {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}({})")
        CommonJSONParser.fromJson("{}", CallbackDTO::class.java)
        return View.generateViewId()
    }
}
