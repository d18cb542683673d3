/*
 * Exposes network operations to a JavaScript engine. Every method takes a raw JSON string, logs
 * it, parses it into a DTO and calls NetworkCore inside a coroutine on Dispatchers.IO, so the
 * JavaScript call returns at once. Results go back through EngineCore.invokeCallback, addressed by
 * the parsed DTO. Upload and download progress arrives through a listener lambda that launches on
 * Dispatchers.Main and publishes an "onNetworkProgress" subscription event, addressed by the DTO's
 * progressCallback and engineId. Errors, including parse failures, reach the exception handler
 * built from the same rawJson.
 */
package com.allatra.network

import android.webkit.JavascriptInterface
import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.utils.StrUtils
import com.allatra.commons.utils.bounce.InstantBounce
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.network.dto.GetDTO
import com.allatra.network.dto.GetNetworkReportsDTO
import com.allatra.network.dto.PostFileDTO
import com.allatra.network.dto.PostJSONMultipartDTO
import com.allatra.network.dto.ProgressResultDTO
import com.allatra.network.dto.SimpleGetDTO
import com.allatra.network.dto.SimplePostDTO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import timber.log.Timber

@Suppress("unused")
object NetworkBridge : Bridge {

    override fun name(): String = "NetworkBridge"

    /**
     * Returns the launched Job immediately; the response reaches JavaScript only through the
     * callback.
     */
    @JavascriptInterface
    fun getJSON(rawJson: String) = GlobalScope.launch(
        Dispatchers.IO + NetworkCore.createExceptionHandler(rawJson)
    ) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        // Parsing runs inside the coroutine, so malformed JSON is reported by the exception
        // handler built from rawJson rather than thrown to the JavaScript caller.
        val dto = CommonJSONParser.fromJson(rawJson, SimpleGetDTO::class.java)
        // Passing the outer coroutineContext includes its Job, so the request runs as a child of
        // the outer launch, on the same IO dispatcher and with the same exception handler.
        GlobalScope.launch(coroutineContext) {
            with(dto) {
                val response = NetworkCore.getAsString(url, skipCached, headers, retries)
                logNetwork("getJSON: %s", response)
                EngineCore.invokeCallback(dto, response, "0", "null")
            }
        }
    }

    /**
     * Get response in String, post-processed before it is returned.
     */
    @Suppress("DuplicatedCode")
    @JavascriptInterface
    fun networkGetString(rawJson: String) = GlobalScope.launch(
        Dispatchers.IO + NetworkCore.createExceptionHandler(rawJson)
    ) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, SimpleGetDTO::class.java)
        GlobalScope.launch(coroutineContext) {
            with(dto) {
                val response = NetworkCore.getAsString(url, skipCached, headers, retries)
                logNetwork("networkGetString raw: %s", response)
                // The callback receives the post-processed text, not the raw response logged just
                // above.
                val processed = NetworkCore.postProcessStringBody(response)
                logNetwork("networkGetString processed: %s", processed)
                // Quoted: the processing escapes it for a single-quoted string.
                EngineCore.invokeCallback(dto, "'$processed'", "0", "null")
            }
        }
    }

    @JavascriptInterface
    fun sendJSON(rawJson: String) = GlobalScope.launch(
        Dispatchers.IO + NetworkCore.createExceptionHandler(rawJson)
    ) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, SimplePostDTO::class.java)
        GlobalScope.launch(coroutineContext) {
            logNetwork("sendJSON \nurl: %s \nbody: %s", dto.url, dto.body)
            val response = with(dto) { NetworkCore.postFormBody(url, headers, body, retries) }
            EngineCore.invokeCallback(dto, response, "0", "null")
        }
    }

    @JavascriptInterface
    fun sendMultipartData(rawJson: String) = GlobalScope.launch(
        Dispatchers.IO + NetworkCore.createExceptionHandler(rawJson)
    ) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, PostJSONMultipartDTO::class.java)
        GlobalScope.launch(coroutineContext) {
            val response = with(dto) {
                // A null headers map becomes an empty mutable map before the upload.
                NetworkCore.postMultipartData(
                    url,
                    headers ?: mutableMapOf(),
                    body,
                    retries
                ) { currentBytes, totalBytes ->
                    GlobalScope.launch(coroutineContext + Dispatchers.Main) {
                        val result = ProgressResultDTO(progressCallback, currentBytes, totalBytes)
                        EngineCore.notifySubscription(
                            "onNetworkProgress",
                            CallbackDTO(progressCallback, engineId),
                            result
                        )
                    }
                }
            }
            EngineCore.invokeCallback(dto, response, "0", "null")
        }
    }

    @JavascriptInterface
    fun getFile(rawJson: String) = GlobalScope.launch(
        Dispatchers.IO + NetworkCore.createExceptionHandler(rawJson)
    ) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, GetDTO::class.java)
        GlobalScope.launch(coroutineContext) {
            // The bounce is created on the main thread and awaited before the download starts, so
            // the progress lambda's non-null assertion on it holds.
            var bounce: InstantBounce? = null
            async(Dispatchers.Main) {
                bounce = InstantBounce()
            }.await()

            // Missing skipCached, headers and retries default to false, an empty map and 1.
            with(dto) {
                NetworkCore.getAsFile(
                    url,
                    skipCached ?: false,
                    headers ?: mutableMapOf(),
                    displayFileName,
                    retries ?: 1
                ) { currentBytes, totalBytes ->
                    GlobalScope.launch(coroutineContext + Dispatchers.Main) {
                        // All progress events for this download go through the one shared
                        // InstantBounce, with 250 as its second argument, instead of being posted
                        // directly as in sendMultipartData.
                        bounce!!.call({
                            val result =
                                ProgressResultDTO(progressCallback, currentBytes, totalBytes)
                            EngineCore.notifySubscription(
                                "onNetworkProgress",
                                CallbackDTO(progressCallback, engineId),
                                result
                            )
                        }, 250)
                    }
                }
            }
            EngineCore.invokeCallback(dto, StrUtils.addQuotes(dto.url), "0", "null")
        }
    }

    @JavascriptInterface
    fun isConnected(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            // The DTO here carries only callback addressing, and errors go to
            // defaultExceptionHandler rather than NetworkCore's handler.
            val dto = CommonJSONParser.fromJson(rawJson, CallbackDTO::class.java)
            // There is no child coroutine; the connectivity flag becomes the string "true" or
            // "false".
            EngineCore.invokeCallback(dto, NetworkCore.isConnected.toString())
        }

    @JavascriptInterface
    fun getNetworkReports(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val dto = CommonJSONParser.fromJson(rawJson, GetNetworkReportsDTO::class.java)
            // The chosen report is stored on the DTO before the DTO is handed to invokeCallback.
            // If rawOperations is true, the raw operations list is used; otherwise the summarized
            // reports are used.
            dto.report =
                if (dto.rawOperations)
                    NetworkCore.webWatcher.rawOperations
                else
                    NetworkCore.webWatcher.reports
            EngineCore.invokeCallback(dto, dto.report)
        }

    @JavascriptInterface
    fun postFileMultipart(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
            val dto = CommonJSONParser.fromJson(rawJson, PostFileDTO::class.java)
            // Adding Dispatchers.IO again leaves the dispatcher unchanged. The child still
            // inherits the outer Job and defaultExceptionHandler.
            GlobalScope.launch(coroutineContext + Dispatchers.IO) {
                with(dto) {
                    // A missing offset becomes 0L and a missing chunkSize becomes Long.MAX_VALUE.
                    // Here the callback receives NetworkCore's result object, not a string.
                    val result = NetworkCore.postFileMultipart(
                        url,
                        headers,
                        contentType,
                        filePath,
                        offset ?: 0L,
                        chunkSize ?: Long.MAX_VALUE
                    ) { currentBytes, totalBytes ->
                        GlobalScope.launch(coroutineContext + Dispatchers.Main) {
                            // This result is the progress DTO and shadows the upload result
                            // declared outside the lambda.
                            val result =
                                ProgressResultDTO(progressCallback, currentBytes, totalBytes)
                            EngineCore.notifySubscription(
                                "onNetworkProgress",
                                CallbackDTO(progressCallback, engineId),
                                result
                            )
                        }
                    }
                    EngineCore.invokeCallback(dto, result)
                }
            }
        }
}
