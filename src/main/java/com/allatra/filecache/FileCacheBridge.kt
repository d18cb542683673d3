/*
 * Exposes file-cache operations to JavaScript running in a WebView. Each exposed method takes a
 * JSON string, parses it into a request DTO, and does its cache work through CacheUtils on the IO
 * dispatcher in a GlobalScope coroutine. It then reports back by passing that DTO, and any result,
 * to EngineCore.invokeCallback. Failures are routed to defaultExceptionHandler, built from the
 * same raw JSON. purge empties both the app's internal and external cache folders.
 */
package com.allatra.filecache

import android.webkit.JavascriptInterface

import com.allatra.commons.appContext
import com.allatra.commons.bridge.dto.SaveToCacheAsDTO
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.filecache.dto.FileUrlDTO
import com.allatra.filecache.dto.FilesListDTO
import com.allatra.filecache.dto.FilterFilesDTO
import com.allatra.filecache.dto.RenameFileDTO

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import timber.log.Timber

object FileCacheBridge : Bridge {

    override fun name() = "FileCacheBridge"

    /**
     * The two folders are cleared one after the other, with a different flag for each: false for
     * the internal cache directory and true for the external one.
     */
    override suspend fun purge() {
        CacheUtils.clearCacheFolder(appContext.cacheDir, false)
        CacheUtils.clearCacheFolder(appContext.externalCacheDir, true)
    }

    /**
     * The caller gets a Job back at once, before the work runs; the JavaScript side learns the
     * outcome only through the callback.
     */
    @JavascriptInterface
    fun saveFileToCacheAs(rawJson: String): Job = GlobalScope.launch(Dispatchers.IO +
            defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, SaveToCacheAsDTO::class.java)
        CacheUtils.saveFileToCache(dto.source, dto.url)
        EngineCore.invokeCallback(dto)
    }

    @JavascriptInterface
    fun getPathIfExist(rawJson: String): Job = GlobalScope.launch(Dispatchers.IO +
            defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, FileUrlDTO::class.java)
        // The result goes out as a JavaScript literal: a found path such as /data/x is wrapped as
        // '/data/x', and a missing file becomes the bare word null.
        EngineCore.invokeCallback(dto, CacheUtils.getFilePathIfExist(dto.url)?.let { "'$it'" } ?: "null")
    }

    @JavascriptInterface
    fun filterNotCached(rawJson: String): Job = GlobalScope.launch(Dispatchers.IO +
            defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, FilterFilesDTO::class.java)
        val notCached = FilesListDTO()
        // URLs are checked one by one in input order, so a duplicated URL that is not cached
        // appears twice in the result.
        dto.urls.forEach {
            if (!CacheUtils.isFileInCache(it)) {
                notCached.urls.add(it)
            }
        }
        EngineCore.invokeCallback(dto, notCached)
    }

    @JavascriptInterface
    fun deleteFileIfExist(rawJson: String): Job = GlobalScope.launch(Dispatchers.IO +
            defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, FileUrlDTO::class.java)
        CacheUtils.deleteFileIfExist(dto.url)
        EngineCore.invokeCallback(dto)
    }

    @JavascriptInterface
    fun renameCachedFile(rawJson: String): Job = GlobalScope.launch(Dispatchers.IO +
            defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, RenameFileDTO::class.java)
        // The target name comes from generateFileName(url), so the renamed file is filed under
        // that URL; deleteSource is passed through unchanged.
        CacheUtils.renameFile(
            dto.filePath,
            CacheUtils.generateFileName(dto.url),
            dto.deleteSource
        )
        EngineCore.invokeCallback(dto)
    }
}
