/*
 * Exposes social login, logout, status checks and sharing to JavaScript running in a WebView. Each
 * JavaScript-callable method starts a coroutine on the IO dispatcher and parses the raw JSON
 * request into a DTO. It then looks up the service named in that DTO through SocialCore and
 * answers through EngineCore.invokeCallback, passing the parsed DTO. Login and share also fetch
 * the current activity from LifeCycleMonitor and reply from inside the service's own callback.
 * Each method returns its Job, and exceptions reach the handler built from the raw request.
 */
package com.allatra.social

import android.webkit.JavascriptInterface

import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.lifecycle.LifeCycleMonitor
import com.allatra.social.pojo.CanLoginDTO
import com.allatra.social.pojo.CanShareDTO
import com.allatra.social.pojo.IsLoggedInDTO
import com.allatra.social.pojo.LoginDTO
import com.allatra.social.pojo.ShareDTO
import com.allatra.social.pojo.SocialDTO

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import timber.log.Timber

@Suppress("unused")
object SocialBridge : Bridge {

    override fun name() = "SocialBridge"

    override suspend fun purge() {
        // Logout all Social services
        SocialCore.getServices().forEach { it.logout() }
    }

    // Inlined so the caller lookup sees the bridge call, not this helper
    @Suppress("NOTHING_TO_INLINE")
    private inline fun logLogic(rawJson: String) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
    }

    @JavascriptInterface
    fun login(rawJson: String): Job = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        logLogic(rawJson)

        val loginDTO = CommonJSONParser.fromJson(rawJson, LoginDTO::class.java)
        val activity = LifeCycleMonitor.getCurrentActivity()
        // getService can return null for an unknown service name; the !! then throws, the handler
        // in the coroutine context receives it, and no callback is sent from here.
        val service = SocialCore.getService(loginDTO.service)!!
        // The result reaches JavaScript only when the service invokes this lambda, not when the
        // coroutine body ends.
        service.login(activity, loginDTO) { json -> EngineCore.invokeCallback(loginDTO, json) }
    }

    @JavascriptInterface
    fun isLoggedIn(rawJson: String): Job = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        logLogic(rawJson)

        val socialDTO = CommonJSONParser.fromJson(rawJson, SocialDTO::class.java)
        val service = SocialCore.getService(socialDTO.service)!!
        val loggedIn = service.isLoggedIn()
        // The boolean is wrapped in IsLoggedInDTO so the callback carries a JSON object rather
        // than a bare value.
        val json = StorageUtils.toJson(IsLoggedInDTO(loggedIn))
        EngineCore.invokeCallback(socialDTO, json)
    }

    @JavascriptInterface
    fun logout(rawJson: String): Job = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        logLogic(rawJson)

        val socialDTO = CommonJSONParser.fromJson(rawJson, SocialDTO::class.java)
        val service = SocialCore.getService(socialDTO.service)!!
        service.logout()
        // No payload is passed; the callback only signals that logout has run.
        EngineCore.invokeCallback(socialDTO)
    }

    @JavascriptInterface
    fun canLogin(rawJson: String): Job = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        logLogic(rawJson)

        val socialDTO = CommonJSONParser.fromJson(rawJson, SocialDTO::class.java)
        val service = SocialCore.getService(socialDTO.service)
        // Unlike login, an unknown service is not an error here: a null lookup answers false, so
        // JavaScript can ask about any name.
        val json = StorageUtils.toJson(CanLoginDTO(service?.canLogin() ?: false))
        EngineCore.invokeCallback(socialDTO, json)
    }

    @JavascriptInterface
    fun canShare(rawJson: String): Job = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        logLogic(rawJson)

        val socialDTO = CommonJSONParser.fromJson(rawJson, SocialDTO::class.java)
        val service = SocialCore.getService(socialDTO.service)
        // Same null-to-false rule as canLogin.
        val json = StorageUtils.toJson(CanShareDTO(service?.canShare() ?: false))
        EngineCore.invokeCallback(socialDTO, json)
    }

    @JavascriptInterface
    fun share(rawJson: String): Job = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        logLogic(rawJson)

        val shareDTO = CommonJSONParser.fromJson(rawJson, ShareDTO::class.java)
        val activity = LifeCycleMonitor.getCurrentActivity()
        val service = SocialCore.getService(shareDTO.service)!!
        // As with login, the reply is sent only when the service calls this lambda with its result
        // JSON.
        service.share(activity, shareDTO) { json -> EngineCore.invokeCallback(shareDTO, json) }
    }

}
