/*
 * Takes alarm requests from WebView JavaScript as JSON strings, launches a coroutine on the IO
 * dispatcher for each one, and replies through EngineCore.invokeCallback. Create, remove and
 * remove-all requests go through AlarmsCore under one shared mutex, so these changes run one at a
 * time. The callback fires only after the change returns. If parsing or AlarmsCore throws, the
 * callback is skipped and the handler built from the same JSON takes over.
 */
package com.allatra.alarm

import android.webkit.JavascriptInterface

import com.allatra.alarm.dto.AlarmDTO
import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import timber.log.Timber

/**
 * <p>Bridge exposing alarm operations to JavaScript running in the WebView.
 * Every method callable from JavaScript carries the @JavascriptInterface annotation.</p>
 *
 * @see Bridge
 * @see JavascriptInterface
 */
object AlarmsBridge : Bridge {
    /**
     * Shared by createAlarm, removeAlarm and removeAllAlarms. Coroutines launched on the IO
     * dispatcher can run in parallel, and this lock makes their AlarmsCore changes take turns. A
     * kotlinx Mutex is not reentrant, so code inside withLock must not take it again.
     */
    private val alarmsMutex = Mutex()

    override fun name(): String {
        return "AlarmsBridge"
    }

    /**
     * Parses the JSON as a CallbackDTO and answers the callback with no extra data; the method
     * returns as soon as the coroutine is launched.
     */
    @JavascriptInterface
    fun setUserId(rawJson: String): Job {
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val dto: CallbackDTO = CommonJSONParser.fromJson(rawJson, CallbackDTO::class.java)
            EngineCore.invokeCallback(dto)
        }
    }

    /**
     * <p>Each call runs in a coroutine on the IO dispatcher with a defaultExceptionHandler;
     * the JSON is parsed inside that coroutine.</p>
     * <p>The result is returned to the JavaScript callback through
     * EngineCore.invokeCallback(callbackDTO [, vararg data]).</p>
     *
     * @see com.allatra.commons.engine.EngineCore
     * @see com.allatra.commons.engine.EngineCore.invokeCallback
     */
    @JavascriptInterface
    fun createAlarm(rawJson: String): Job {
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val dto: AlarmDTO = CommonJSONParser.fromJson(rawJson, AlarmDTO::class.java)
            // The lock covers only the AlarmsCore call, so JSON parsing and the callback run
            // outside the critical section.
            alarmsMutex.withLock { AlarmsCore.createAlarm(dto) }
            // Passes the parsed AlarmDTO itself to the callback.
            EngineCore.invokeCallback(dto)
        }
    }

    @JavascriptInterface
    fun removeAlarm(rawJson: String): Job {
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val dto: AlarmDTO = CommonJSONParser.fromJson(rawJson, AlarmDTO::class.java)
            alarmsMutex.withLock { AlarmsCore.removeAlarm(dto) }
            EngineCore.invokeCallback(dto)
        }
    }

    @JavascriptInterface
    fun removeAllAlarms(rawJson: String): Job {
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val callbackDTO: CallbackDTO = CommonJSONParser.fromJson(rawJson, CallbackDTO::class.java)
            // The request JSON supplies only the callback data; no alarm is named.
            alarmsMutex.withLock { AlarmsCore.removeAllAlarms() }
            EngineCore.invokeCallback(callbackDTO)
        }
    }

    @JavascriptInterface
    fun getAllAlarms(rawJson: String): Job {
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val dto: CallbackDTO = CommonJSONParser.fromJson(rawJson, CallbackDTO::class.java)
            // Serializes the alarms with StorageUtils.toJson and passes that string to
            // invokeCallback as extra data after the callback DTO.
            EngineCore.invokeCallback(dto, StorageUtils.toJson(AlarmsCore.getAlarms()))
        }
    }
}
