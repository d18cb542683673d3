/*
 * Exposes notification operations to JavaScript pages through @JavascriptInterface methods, each
 * taking one JSON string. Every method launches a coroutine on the IO dispatcher and returns its
 * Job at once. Inside the coroutine, it logs the call, parses the JSON into a DTO, delegates to
 * NotificationsCore or its current push provider, and answers through EngineCore.invokeCallback.
 * Any exception thrown inside the coroutine goes to the handler built from the same raw JSON.
 */
package com.allatra.notifications

import android.webkit.JavascriptInterface
import com.allatra.commons.bridge.dto.BooleanResultDTO
import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.device.os
import com.allatra.notifications.dto.DeviceIdDTO
import com.allatra.notifications.dto.NotificationCallbackDTO
import com.allatra.notifications.dto.SetTagsDTO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

object NotificationsBridge : Bridge {
    /**
     * Reports the object's simple class name, NotificationsBridge, as the bridge name.
     */
    override fun name(): String = this::class.java.simpleName

    @JavascriptInterface
    fun setOnNotificationArriveListener(rawJson: String): Job {
        val parser: JSONParser = CommonJSONParser
        // Asynchronous, so that a Dart caller's engine is named in the JSON and its listener kept with it.
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            // A parse failure throws here, so the handler receives it and neither the core call
            // nor the callback below runs.
            val pojo = parser.fromJson(rawJson, NotificationCallbackDTO::class.java)
            NotificationsCore.setOnNotificationArriveListener(pojo)
            // The callback fires only after the listener is stored, so the page's acknowledgement
            // means registration is done.
            EngineCore.invokeCallback(pojo)
        }
    }

    @JavascriptInterface
    fun removeNotificationArriveListener(rawJson: String): Job {
        val parser: JSONParser = CommonJSONParser
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val pojo = parser.fromJson(rawJson, NotificationCallbackDTO::class.java)
            // Removal matches on the callback id alone, and the callback below is invoked even
            // when nothing matched.
            NotificationsCore.removeNotificationArriveListener(pojo)
            EngineCore.invokeCallback(pojo)
        }
    }

    @JavascriptInterface
    fun areNotificationsEnabled(rawJson: String): Job {
        val parser: JSONParser = CommonJSONParser
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val pojo = parser.fromJson(rawJson, CallbackDTO::class.java)
            // The enabled flag is computed at answer time and wrapped in BooleanResultDTO as the
            // callback's result.
            EngineCore.invokeCallback(pojo, BooleanResultDTO(NotificationsCore.areNotificationsEnabled()))
        }
    }

    @JavascriptInterface
    fun setTags(rawJson: String): Job {
        val parser: JSONParser = CommonJSONParser
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val pojo = parser.fromJson(rawJson, SetTagsDTO::class.java)
            // Tags go to whichever provider is assigned at this moment, which is the
            // EmptyPushProvider default until another is set.
            NotificationsCore.provider.setTags(pojo.tags)
            EngineCore.invokeCallback(pojo)
        }
    }

    @JavascriptInterface
    fun getDeviceId(rawJson: String): Job {
        val parser: JSONParser = CommonJSONParser
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val pojo = parser.fromJson(rawJson, CallbackDTO::class.java)
            // The reply pairs the provider's name with its push device id and the os() value, so
            // the id comes labelled with its service.
            EngineCore.invokeCallback(
                pojo,
                DeviceIdDTO(
                    NotificationsCore.provider.name,
                    NotificationsCore.provider.pushDeviceID(),
                    os()
                )
            )
        }
    }
}
