/*
 * Exposes permission requests to JavaScript in a web view. Each entry point parses the raw JSON
 * into a DTO on an IO coroutine, calls PermissionsCore and returns the answer through
 * EngineCore.invokeCallback with that same DTO. requestPermissions answers asynchronously with a
 * map from type to granted flag, while requestPermissionStatus answers with a single status that
 * may be null. Failures inside the coroutine go to the handler built from the raw JSON.
 */
package com.allatra.permissions

import android.webkit.JavascriptInterface
import com.google.gson.reflect.TypeToken
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.parsing.SerializeNullsJSONParser
import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.permissions.dto.PermissionStatusDTO
import com.allatra.permissions.dto.RequestPermissionStatusDTO
import com.allatra.permissions.dto.RequestPermissionsDTO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

object PermissionsBridge : Bridge {

    override fun name(): String = "PermissionsBridge"

    @JavascriptInterface
    fun requestPermissions(rawJson: String) = GlobalScope.launch(
        Dispatchers.IO + defaultExceptionHandler(rawJson)
    )
    {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val data = CommonJSONParser.fromJson(rawJson, RequestPermissionsDTO::class.java)
        PermissionsCore.askPermissions(data.permissions) { statuses ->
            val json = StorageUtils.toJson(statuses, object : TypeToken<Map<PermissionType, Boolean>>() {}.type)
            EngineCore.invokeCallback(data, json)
        }
    }

    @JavascriptInterface
    fun requestPermissionStatus(rawJson: String) = GlobalScope.launch(
        Dispatchers.IO + defaultExceptionHandler(rawJson)
    ) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val data = CommonJSONParser.fromJson(rawJson, RequestPermissionStatusDTO::class.java)
        // A null status means not yet determined, as returned by
        // PermissionsCore.isPermissionGranted.
        val status = PermissionsCore.isPermissionGranted(data.permission)
        EngineCore.invokeCallback(data, SerializeNullsJSONParser.toJson(PermissionStatusDTO(status)))
    }
}
