/*
 * Exposes device actions to JavaScript in a WebView, each taking one JSON string as its only
 * input. Every method starts a coroutine on Dispatchers.IO with defaultExceptionHandler(rawJson),
 * logs the call, parses rawJson into a DTO, hands the work to DeviceCore, CacheUtils or
 * SharingUtils, and replies through EngineCore.invokeCallback using that DTO. The JavaScript
 * caller gets its result only through that callback, not from the return value. The object keeps
 * no state of its own between calls.
 */
package com.allatra.device

import android.text.TextUtils
import android.webkit.JavascriptInterface
import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.bridge.dto.ErrorDTO
import com.allatra.commons.bridge.dto.OpenCachedFileDTO
import com.allatra.commons.bridge.dto.ShareFileDTO
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.getAppContext
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.utils.FileUtils
import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.StrUtils
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.device.dto.ClearCookieDTO
import com.allatra.device.dto.EmailDTO
import com.allatra.device.dto.LaunchAppDTO
import com.allatra.device.dto.LaunchBrowserDTO
import com.allatra.device.utils.SharingUtils
import com.allatra.filecache.CacheUtils
import com.allatra.lifecycle.LifeCycleMonitor
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

object DeviceBridge : Bridge {
    /**
     * Fixed name this bridge reports through the Bridge interface.
     */
    override fun name(): String = "DeviceBridge"

    @JavascriptInterface
    fun launchApplication(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, LaunchAppDTO::class.java)
        // An app that cannot be launched is answered with ErrorDTO(-2), serialized by
        // StorageUtils.toJson, and DeviceCore is not called. The success path passes a default
        // ErrorDTO instead.
        if (!canLaunchApp(dto.packageName)) {
            val res = ErrorDTO(-2)
            EngineCore.invokeCallback(dto, StorageUtils.toJson(res))
            return@launch
        }
        DeviceCore.launchApp(dto.packageName, dto.content)
        EngineCore.invokeCallback(dto, ErrorDTO())
    }

    @JavascriptInterface
    fun openAppSettings(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, CallbackDTO::class.java)
        DeviceCore.openAppSettings()
        EngineCore.invokeCallback(dto, ErrorDTO())
    }

    @JavascriptInterface
    fun openCachedFile(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, OpenCachedFileDTO::class.java)
        // DeviceCore receives the activity that LifeCycleMonitor reports as current.
        val activity = LifeCycleMonitor.getCurrentActivity()
        DeviceCore.openCachedFile(activity, dto.url, dto.fileName, dto.type)
        EngineCore.invokeCallback(dto)
    }

    @JavascriptInterface
    fun openOrShareFile(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, ShareFileDTO::class.java)
        /// Normalize mimeType
        if (TextUtils.isEmpty(dto.mimeType)) {
            dto.mimeType = SharingUtils.normalizeMimeType(dto.type)
        }
        // Runs on every call, so a MIME type supplied by the caller is also passed through
        // enhanceMimeType.
        dto.mimeType = SharingUtils.enhanceMimeType(dto.mimeType)
        /// Get file
        val file = if (FileUtils.isFileExist(dto.url)) {
            File(CacheUtils.renameFile(dto.url!!, dto.fileName!!, false))
        } else if (FileUtils.isFileExist(CacheUtils.normalizeFileName(dto.fileName!!))) {
            val tempName = CacheUtils.normalizeFileName(dto.fileName!!)
            CacheUtils.getFileFromCache(tempName).file
        } else {
            val tempName = CacheUtils.generateFileName(dto.url!!)
            val tempPath = CacheUtils.requireFileByHash(tempName).path
            File(CacheUtils.renameFile(tempPath, dto.fileName!!, false))
        }
        /// Share the file
        SharingUtils.shareFile(file, dto.mimeType)
        EngineCore.invokeCallback(dto)
    }

    @JavascriptInterface
    fun launchBrowser(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, LaunchBrowserDTO::class.java)
        DeviceCore.launchBrowser(dto.uri)
        EngineCore.invokeCallback(dto, ErrorDTO())
    }

    @JavascriptInterface
    fun getGUID(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, CallbackDTO::class.java)
        // The UUID is wrapped in double quotes so the callback gets a string literal rather than a
        // bare token.
        val stringId = UUID.randomUUID().toString()
        EngineCore.invokeCallback(dto, "\"$stringId\"")
    }

    @JavascriptInterface
    fun clearCookie(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, ClearCookieDTO::class.java)
        DeviceCore.clearCookie(dto.domain)
        EngineCore.invokeCallback(dto, ErrorDTO())
    }

    @JavascriptInterface
    fun dumpLog(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, CallbackDTO::class.java)
        // Each log line ends with \n\r. Newlines and tabs become spaces, then \r and both kinds of
        // quote are removed, so addQuotes can wrap the text safely. For example, a line a "b"
        // becomes a b followed by a space.
        val log = DeviceCore.getLog { "$it\n\r" }.replace(Regex("[\n\t]"), " ").replace(Regex("[\r\'\"]"), "")
        EngineCore.invokeCallback(dto, StrUtils.addQuotes(log))
    }

    @JavascriptInterface
    fun sendLogEmail(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, EmailDTO::class.java)
        // Lines end with \r\n here because the text is written to the cached file log.txt. It is
        // not sent inline.
        val log = DeviceCore.getLog { "$it\r\n" }
        val path = CacheUtils.saveToCache("log.txt", log)
        // The attachment goes out as a URI from FileUtils, not as a raw file path.
        val uri = FileUtils.getUriForFile(File(path))
        DeviceCore.sendEmail(dto.email, "Debug log", "Please check the attachment file", uri)
        EngineCore.invokeCallback(dto)
    }

    @JavascriptInterface
    fun sendDatabaseEmail(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, EmailDTO::class.java)
        // The database name comes from a string resource, and the database file itself is attached
        // under the same subject as the log email.
        val database = getAppContext().getString(R.string.database_name)
        val uri = FileUtils.getUriForFile(getAppContext().getDatabasePath(database))
        DeviceCore.sendEmail(dto.email, "Debug log", "Please check the attachment file", uri)
        EngineCore.invokeCallback(dto)
    }

    @JavascriptInterface
    fun getDeviceInfo(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, CallbackDTO::class.java)
        // Whatever buildDeviceInfo returns is passed straight to the callback as its payload.
        EngineCore.invokeCallback(dto, DeviceCore.buildDeviceInfo())
    }
}
