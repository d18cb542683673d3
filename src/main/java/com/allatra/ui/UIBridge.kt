/*
 * Exposes UI commands to WebView JavaScript; most entry points take raw JSON, launch a GlobalScope
 * coroutine on Dispatchers.IO with an exception handler built from that JSON, and hand the JSON
 * plus UIParser to a task or action. Entries that touch views or dialogs do their parsing and
 * lookups on IO, then launch a Main-dispatched child for the UI work. Each launching entry returns
 * its Job at once, so the calling thread never waits for the work. generateViewId is the
 * exception, answering synchronously.
 */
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
import com.allatra.ui.utils.showConfirmationDialog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

object UIBridge : Bridge {
    override fun name() = "UIBridge"

    @JavascriptInterface
    fun executeCommands(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            // The package-level function is named in full because an unqualified call here would
            // resolve to this member and recurse.
            com.allatra.ui.executeCommands(rawJson, UIParser)
        }

    @JavascriptInterface
    fun setupRoot(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            setupRootTask(rawJson, UIParser)
        }

    @JavascriptInterface
    fun getScreenConfig(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            // Each Action is built from the JSON and parser, then run through its invoke operator.
            UIBridgeGetScreenConfigAction(rawJson, UIParser)()
        }

    @JavascriptInterface
    fun addTextResources(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val dto = UIParser.fromJson(rawJson, AddTextResourcesDTO::class.java)
            // The screen manager is fetched on IO before the hop to Main.
            val sm = UICore.getCurrentScreenManager()
            // Adding the outer coroutineContext makes this a child of the IO job that keeps its
            // exception handler, with only the dispatcher swapped to Main.
            GlobalScope.launch(coroutineContext + Dispatchers.Main) {
                // If no screen matches screenId, or it has no resource node or text provider,
                // nothing is added and no error is raised.
                sm.getScreen(dto.screenId)?.resourceNode?.textProvider?.addResources(dto.rawResources)
                // The callback fires even when the resources were not added.
                EngineCore.invokeCallback(dto)
            }
        }

    @JavascriptInterface
    fun getTextResources(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            UIBridgeGetTextResourcesAction(rawJson, UIParser)()
        }

    @JavascriptInterface
    fun showKeyboard(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            executeShowKeyboard(rawJson, UIParser)
        }

    @JavascriptInterface
    fun hideKeyboard(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            UIBridgeHideKeyboardAction(rawJson, UIParser)()
        }

    @JavascriptInterface
    fun setupDefaultResources(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            setupDefaultResourcesTask(rawJson, UIParser)
        }

    @JavascriptInterface
    fun setupStatusBar(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            setupStatusBarTask(rawJson, UIParser)
        }

    @JavascriptInterface
    fun makeScreenshot(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + UIBridgeMakeScreenshotExceptionHandler(CoroutineExceptionHandler, rawJson)) {
            makeScreenshotTask(rawJson, UIParser)
        }

    @JavascriptInterface
    fun isLandscape(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            UIBridgeIsLandscapeAction(rawJson, UIParser)()
        }

    @JavascriptInterface
    fun displaySpinner(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            // Qualified for the same reason as executeCommands, to avoid calling this member.
            com.allatra.ui.displaySpinner(rawJson, UIParser)
        }

    @JavascriptInterface
    fun hideSpinner(rawJson: String) = GlobalScope.launch(Dispatchers.Main + defaultExceptionHandler(rawJson)) {
        UIBridgeHideSpinnerAction(rawJson, UIParser)()
    }

    @JavascriptInterface
    fun displayMessageBox(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            com.allatra.ui.displayMessageBox(rawJson, UIParser)
        }

    @JavascriptInterface
    fun displayConfirmationBox(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val dto = UIParser.fromJson(rawJson, DisplayConfirmationDTO::class.java)
            // The current activity is read on IO, and the dialog is later shown against that same
            // instance.
            val activity = LifeCycleMonitor.getCurrentActivity()
            GlobalScope.launch(coroutineContext + Dispatchers.Main) {
                // Button presses come back through DisplayConfirmationCallback, which maps button
                // numbers 1 to 3 to the DTO's callbacks.
                showConfirmationDialog(activity, dto.title, dto.message, dto.button1_name,
                    dto.button2_name, dto.button3_name, DisplayConfirmationCallback(dto))
            }
        }

    @JavascriptInterface
    fun generateViewId(): Int {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}({})")
        CommonJSONParser.fromJson("{}", CallbackDTO::class.java)
        // Android hands out an id that does not clash with ids generated at build time.
        return View.generateViewId()
    }
}
