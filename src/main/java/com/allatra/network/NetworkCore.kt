/*
 * Runs the app's HTTP work: GET requests read as text or streamed into the file cache, and POST
 * requests with url-encoded, hand-built multipart or file-slice bodies. Each request becomes a
 * task whose id comes from the web watcher, and every later report (will-connect, connected,
 * loaded, retry, error, finish) is keyed by that id. Suspending calls wrap a single task DTO in a
 * one-item Flow and chain steps over it, ending in single() or collect(). The Async variants
 * launch the same work in GlobalScope on the IO dispatcher and return the Job. All traffic goes
 * through dynamicApi, which must be assigned before the first request.
 */
package com.allatra.network

import android.util.Base64
import android.util.Log

import com.allatra.commons.bridge.dto.ErrorDTO
import com.allatra.commons.utils.StrUtils
import com.allatra.filecache.CacheUtils
import com.allatra.network.dto.GetTaskDTO
import com.allatra.network.dto.NetworkTaskDTO
import com.allatra.network.dto.PostDataDTO
import com.allatra.network.dto.PostTaskDTO
import com.allatra.network.dto.setBodyAndHeaders
import com.allatra.network.exceptions.NetworkException
import com.allatra.network.exceptions.SourceModifiedException
import com.allatra.network.retrofit.FileProgressRequestBody
import com.allatra.network.retrofit.RawProgressRequestBody
import com.allatra.network.watcher.WebWatcher

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.UUID

import kotlin.math.ceil
import kotlin.math.min

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.flow.single

import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Singleton, so the connection listener, the api and the watcher are shared by every caller in the
 * process.
 */
object NetworkCore {
    private val connectionStatusListener: ConnectionStatusListener = ConnectionStatusListener()
    /**
     * Assigned from outside; any request made before that assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dynamicApi: DynamicApi

    /**
     * Asked of the listener on each read rather than stored, so it reflects the state at the
     * moment of the call.
     */
    val isConnected: Boolean
        get() = connectionStatusListener.isAvailable()

    val isConnectedFlow: Flow<Boolean>
        get() = connectionStatusListener.connectionFlow

    /**
     * Shared by every request here; the id returned by onCreate links all later reports for one
     * task.
     */
    val webWatcher = WebWatcher()

    suspend fun getAsString(
        url: String,
        skipCachedValues: Boolean = false,
        headers: Map<String, String>? = null,
        retries: Long?
    ): String {
        // single() throws unless the chain emits exactly one value, so the caller gets one string
        // or an exception; a null headers map is sent as an empty one.
        return GetAsStringMapFlow(flowOf(createGetTask("getAsString", url)), url)
            .flatMapConcat { getAsStringFlow(it, skipCachedValues, url, retries, headers ?: mapOf()) }
            .single()
    }

    /**
     * Runs in GlobalScope on the IO dispatcher, so the work is not tied to the caller's scope and
     * stops only through the returned Job; failures go to the handler built with onFail instead of
     * being thrown to the caller.
     */
    fun getAsStringAsync(
        url: String,
        skipCachedValues: Boolean = false,
        headers: Map<String, String>? = null,
        retries: Long,
        onSuccess: (String) -> Unit,
        onFail: (error: Int) -> Unit
    ): Job = GlobalScope.launch(
        Dispatchers.IO + AsyncExceptionHandler(CoroutineExceptionHandler, onFail)
    ) { getAsStringAsyncBody(url, skipCachedValues, headers ?: mapOf(), retries, onSuccess) }

    suspend fun getAsFile(
        url: String,
        skipCachedValues: Boolean = false,
        headers: Map<String, String> = mutableMapOf(),
        displayFileName: String? = null,
        retries: Long = 1L,
        onProgress: (current: Long, total: Long) -> Unit
    ) {
        // Returns nothing: collect() runs the chain only for its effects, and progress reaches the
        // caller through onProgress.
        FilterNotFlow(MapFileNameFlow(flowOf(createGetTask("getAsFile", url)), url, displayFileName), skipCachedValues)
            .flatMapConcat { GetAsFileFlowBuilder(retries, headers, url, onProgress)(it) }
            .collect()
    }

    /**
     * Generates Java overloads for the defaulted parameters.
     */
    @JvmOverloads
    fun getAsFileSync(
        url: String,
        skipCachedValues: Boolean = false,
        headers: Map<String, String> = mutableMapOf()
    ): String {
        // Not a suspend function, so the whole download, including the file write, runs on the
        // calling thread.
        val taskId = webWatcher.onCreate("getAsFileSync", url)

        // On a cache hit the task is created and finished at once, with no connect or load
        // reports, and the cached path is returned.
        if (!skipCachedValues && CacheUtils.isFileInCache(url)) {
            webWatcher.onFinish(taskId)
            return CacheUtils.requireFilePath(url)
        }

        // The file is opened before the request so that the catch block below has a file to
        // delete.
        val file = CacheUtils.openOrCreateFileInCache(url)
        webWatcher.onWillConnect(taskId)
        try {
            // Rewrites "http:" to "https:"; an url that already starts with "https:" has no
            // "http:" substring and is unchanged.
            val resp = dynamicApi.getStreamSync(url.replace("http:", "https:"), headers)
            val body = checkCodeAndReturnRawBody(resp)
            // The content length comes from OkHttp and is -1 when the server does not send one.
            webWatcher.onConnected(taskId, resp.headers().getServerProcessingTime(), body.contentLength())

            CacheUtils.saveToFile(file.name, body) { downloaded, _ ->
                webWatcher.onLoaded(taskId, downloaded)
            }
        } catch (th: Throwable) {
            // Any failure, whether a non-2xx status, a read error or a failed write, removes the
            // partly written file before rethrowing, so no truncated copy stays in the cache.
            file.delete()
            throw th
        }
        // Reached only if saveToFile returned; a failed download never sends a finish report for
        // this task.
        webWatcher.onFinish(taskId)
        return CacheUtils.requireFilePath(url)
    }

    @JvmOverloads
    fun getAsFileAsync(
        url: String,
        skipCachedValues: Boolean = false,
        headers: Map<String, String>? = null,
        displayFileName: String? = null,
        retries: Long = 1L,
        onSuccess: (path: String) -> Unit,
        onProgress: (current: Long, total: Long) -> Unit,
        onFail: (error: Int) -> Unit
    ): Job = GlobalScope.launch(
        Dispatchers.IO + GetAsFileAsyncExceptionHandler(CoroutineExceptionHandler, onFail)
    ) { GetAsFileAsyncBlock(url, skipCachedValues, headers, displayFileName, retries, onProgress, onSuccess)(this) }

    suspend fun postFormBody(
        url: String,
        headers: Map<String, String>,
        postBody: String,
        retries: Long? = null
    ): String {
        val posted = PostFormBodyFlow(flowOf(createPostTask("postFormBody", url)), postBody)
            .flatMapConcat(PostFormBodyLambda(url, headers, retries))
        return PostFormBodyRawFlow(PostFormBodyFinishedFlow(posted)).single()
    }

    suspend fun postMultipartData(
        url: String,
        headers: Map<String, String>,
        bodyDTO: PostDataDTO,
        retries: Long? = null,
        callback: (total: Long, progress: Long) -> Unit
    ): String {
        // The header step writes the multipart Content-Type into the map that the post then sends.
        val requestHeaders = headers.toMutableMap()
        val posted = PostMultipartHeaderFlow(
            PostMultipartBodyFlow(flowOf(createPostTask("postMultipartData", url)), bodyDTO, callback),
            requestHeaders, bodyDTO
        ).flatMapConcat(PostMultipartDataLambda(url, requestHeaders, retries))
        return PostMultipartRawBodyFlow(PostMultipartReportFlow(posted)).single()
    }

    suspend fun postFileMultipart(
        url: String,
        headers: Map<String, String>,
        contentType: String,
        filePath: String,
        offset: Long,
        chunkSize: Long,
        callback: (total: Long, progress: Long) -> Unit
    ): ErrorDTO {
        val withFile = flowOf(createPostTask("postFileMultipart", url))
            .withFilePart(filePath, headers, contentType, offset, chunkSize, callback)
        return PostFileMultipartResponseFlow(PostFileMultipartFinishedFlow(PostFileMultipartPostFlow(withFile, url))).single()
    }


    /**
     * Collapses each run of whitespace into one space and escapes single quotes with a backslash,
     * e.g. "a\n\t b's" becomes "a b\'s".
     */
    fun postProcessStringBody(str: String): String {
        return str.replace(Regex("\\s+"), " ").replace("'", "\\'")
    }

    internal fun postFlow(
        dto: PostTaskDTO,
        url: String,
        headers: Map<String, String>,
        retries: Long? = null
    ): Flow<PostTaskDTO> {
        // The nested calls apply from the innermost outward: the will-connect report, then the
        // post, then the response step.
        val response = PostFlowResponseFlow(PostFlowSimplePostFlow(PostFlowWillConnectFlow(flowOf(dto)), url, headers))
        // Flow.retry collects the whole upstream chain again, so each retry repeats the
        // will-connect report and the post itself; a null retries value allows one retry.
        return PostFlowReportLoadedFlow(PostFlowRawBodyFlow(response))
            .retry(retries ?: 1L) { PostFlowRetryPredicate(retries, dto)(it) }
    }

    /**
     * The boundary in the media type must be the same one that serializePostData writes between
     * parts.
     */
    internal fun createBodyFrom(bodyDTO: PostDataDTO, callback: (Long, Long) -> Unit): RequestBody {
        return RawProgressRequestBody(
            MediaType.get("multipart/form-data; boundary=${bodyDTO.boundary}"),
            serializePostData(bodyDTO),
            callback
        )
    }

    // Builds a multipart/form-data payload by hand; base64-encoded parts are sent as decoded file content.
    private fun serializePostData(dto: PostDataDTO): ByteArray {
        val writer = ByteArrayOutputStream()
        dto.parts.forEach {
            val header = StringBuilder()
            header.append("--${dto.boundary}\r\n")
            header.append("Content-Disposition: form-data; name=\"${it.name}\"")
            // Only an encoding of exactly "base64" makes a file part, with a filename, a content
            // type (application/octet-stream if none is given) and decoded bytes; every other part
            // is written as text.
            if (it.encoding == "base64") {
                header.append("; filename=\"${it.filename}\"\r\n")
                header.append("Content-Type: ${it.contentType ?: "application/octet-stream"}\r\n")
                val decodedBuffer = Base64.decode(it.value, Base64.DEFAULT)
                // Content-Length counts the decoded bytes, not the length of the base64 text.
                header.append("Content-Length: ${decodedBuffer.size}\r\n\r\n")
                writer.write(header.toString().toByteArray())
                writer.write(decodedBuffer)
            } else {
                header.append("\r\n\r\n")
                // The text value is written as given, with no Content-Type and no escaping, using
                // Kotlin's default UTF-8 encoding.
                header.append(it.value)
                writer.write(header.toString().toByteArray())
            }
            // CRLF ends each part before the next boundary line.
            writer.write("\r\n".toByteArray())
        }
        // The closing boundary ends in "--"; an empty parts list yields only this line.
        writer.write("--${dto.boundary}--\r\n".toByteArray())
        return writer.toByteArray()
    }

    @Throws(IOException::class)
    private fun checkCodeAndReturnBody(resp: Response<ResponseBody>): String {
        // string() reads the whole body into memory.
        return checkCodeAndReturnRawBody(resp).string()
    }

    private fun checkCodeAndReturnRawBody(resp: Response<ResponseBody>): ResponseBody {
        // Only a 2xx status with a non-null body passes. A 404 throws NetworkException(404), and a
        // 200 without a body also throws, with code 200.
        return if (resp.code() in 200..299 && resp.body() != null) {
            resp.body()!!
        } else {
            throw NetworkException(resp.code())
        }
    }

    private fun createMultipartBodies(
        file: File,
        headers: MutableMap<String, String>,
        contentType: String,
        chunkSize: Long,
        callback: (Long, Long) -> Unit
    ): List<MultipartBody.Part> {
        val mimeType = MediaType.get(contentType)
        // Number of chunks rounded up, e.g. a 10-byte file with chunkSize 4 gives ceil(2.5) = 3.
        val partsTotal = ceil(file.length() / chunkSize.toDouble()).toInt()
        val requestBodies = mutableListOf<MultipartBody.Part>()
        if (partsTotal >= 0) {
            var startRange = 0L
            for (i in 0..partsTotal) {
                // The same map is rewritten on each pass and is also the caller's map, which ends
                // up holding the values of the last pass. Headers.of copies the entries, so each
                // part keeps the values of its own pass.
                headers["partNumber"] = i.toString()
                headers["partsTotal"] = partsTotal.toString()
                // Each part gets its own random guid.
                headers["guid"] = UUID.randomUUID().toString()
                // Ranges advance by chunkSize and the end is clamped to the file length, e.g. 0-4,
                // 4-8, 8-10 for 10 bytes in chunks of 4.
                val endRange = startRange + chunkSize
                val chunk = FileProgressRequestBody(
                    mimeType,
                    file,
                    startRange,
                    min(file.length(), endRange),
                    callback
                )
                startRange = endRange

                val bodyPart = MultipartBody.Part.create(Headers.of(headers), chunk)
                requestBodies.add(bodyPart)
            }
        }
        return requestBodies
    }

    internal fun createMultipartBodyFilePart(
        file: File,
        headers: Map<String, String>,
        contentType: String,
        offset: Long,
        chunkSize: Long,
        callback: (Long, Long) -> Unit
    ): MultipartBody.Part {
        // Sends a single slice starting at offset, with the end clamped to the file. For a 10-byte
        // file and chunkSize 4, offset 8 gives 8-10 and offset 0 gives 0-4.
        val body = FileProgressRequestBody(
            MediaType.get(contentType),
            file,
            offset,
            offset + minOf(chunkSize, file.length() - offset),
            callback
        )
        return MultipartBody.Part.create(Headers.of(headers), body)
    }

    private fun createFileName(url: String, displayFileName: String? = null): String {
        // A null or empty display name falls back to a hash of the url; any other name is
        // normalized first.
        return if (displayFileName.isNullOrEmpty())
            StrUtils.getHash(url)
        else
            CacheUtils.normalizeFileName(displayFileName)
    }

    internal fun isFileInCache(skipCachedValues: Boolean, dto: GetTaskDTO): Boolean {
        // fileName must already be set, or !! throws. On a hit the task is finished here and true
        // is returned, so the download is skipped.
        return if (!skipCachedValues && CacheUtils.isFileInCacheByHash(dto.fileName!!)) {
            webWatcher.onFinish(dto.taskId)
            true
        } else false
    }

    internal fun <T : NetworkTaskDTO> reportOnWillConnect(dto: T) = dto.also {
        // For posts the watcher also gets the request body length, or -1 when there is no body
        // yet.
        if (it is PostTaskDTO) webWatcher.onWillConnect(it.taskId, it.requestBody?.contentLength() ?: -1L)
        else webWatcher.onWillConnect(it.taskId)
    }

    internal fun <T : NetworkTaskDTO> reportLoaded(dto: T) = dto.also {
        webWatcher.onLoaded(it.taskId, it.progress)
    }

    internal fun <T : NetworkTaskDTO> reportFinished(dto: T) = dto.also {
        webWatcher.onFinish(it.taskId)
    }

    internal suspend fun makeSimplePost(
        dto: PostTaskDTO,
        url: String,
        headers: Map<String, String>?
    ): Pair<PostTaskDTO, Response<ResponseBody>> {
        // requestBody must be set by an earlier step; a null value throws here.
        val resp = dynamicApi.post(url, headers ?: mapOf(), dto.requestBody!!)
        return Pair(dto, resp)
    }

    internal suspend fun makeSimpleGet(
        dto: GetTaskDTO,
        url: String,
        headers: Map<String, String>?
    ): Pair<GetTaskDTO, Response<ResponseBody>> {
        val resp = dynamicApi.get(url, headers ?: mapOf())
        return Pair(dto, resp)
    }

    internal suspend fun makeMultipartPost(
        dto: PostTaskDTO,
        url: String
    ): Pair<PostTaskDTO, Response<ResponseBody>> {
        // Will-connect and finish are reported around the call itself, whatever status comes back;
        // if postFile throws, finish is not reported.
        webWatcher.onWillConnect(dto.taskId)
        val resp = dynamicApi.postFile(url, dto.multipartBodyDynamicPart!!)
        webWatcher.onFinish(dto.taskId)
        return Pair(dto, resp)
    }

    internal suspend fun establishStreamingConnection(
        url: String,
        headers: Map<String, String>,
        dto: GetTaskDTO
    ): Pair<GetTaskDTO, Response<ResponseBody>> {
        // Applies the same "http:" to "https:" rewrite as getAsFileSync.
        val resp = dynamicApi.getStream(url.replace("http:", "https:"), headers)
        return Pair(dto, resp)
    }

    internal fun <T : NetworkTaskDTO> checkResponseAndSaveBody(
        dto: T,
        resp: Response<ResponseBody>
    ): T {
        // A non-2xx response throws before any report, so onConnected is sent only for accepted
        // responses.
        val body = checkCodeAndReturnRawBody(resp)
        webWatcher.onConnected(dto.taskId, resp.headers().getServerProcessingTime(), body.contentLength())
        // The DTO returned here goes to the next step; saveStreamToFile and checkETag read
        // dto.body and dto.headers.
        return dto.setBodyAndHeaders(body, resp.headers())
    }

    // Resumes a partial download by requesting only the bytes not yet received.
    internal fun checkProgressHeader(dto: GetTaskDTO, headers: MutableMap<String, String>): GetTaskDTO {
        if (dto.progress > 0L) {
            // For example, 500 bytes already saved gives "bytes=500-", asking for byte 500 onward.
            // This changes the map passed in; with progress 0 no Range header is added and the
            // whole resource is requested.
            headers["Range"] = "bytes=${dto.progress}-"
        }
        return dto
    }

    // Remembers the first ETag and fails if the resource changes between attempts.
    internal fun checkETag(dto: GetTaskDTO): GetTaskDTO {
        // A missing ETag counts as empty. If the first attempt had none, a later attempt's tag is
        // adopted rather than compared.
        val etag = dto.headers?.get("ETag") ?: ""
        if (dto.etag.isEmpty()) {
            dto.etag = etag
        } else if (etag != dto.etag) {
            // shouldRetry returns false for this exception, so a changed source ends the retries.
            throw SourceModifiedException()
        }
        return dto
    }

    internal fun createUrlEncodedBody(content: String): RequestBody {
        // The content is sent as given and not encoded here, so the caller must pass
        // already-encoded pairs.
        return FormBody.create(MediaType.parse("application/x-www-form-urlencoded"), content)
    }

    private fun addWatcherToProgressCallback(
        dto: NetworkTaskDTO,
        onProgress: (Long, Long) -> Unit
    ): (Long, Long) -> Unit {
        // The watcher is told of the progress before the caller's callback runs.
        return { progress: Long, contentLength: Long ->
            webWatcher.onLoaded(dto.taskId, progress)
            onProgress(progress, contentLength)
        }
    }

    internal fun saveStreamToFile(
        dto: GetTaskDTO,
        onProgress: (Long, Long) -> Unit
    ): GetTaskDTO {
        // A partial answer to a resumed request goes after the bytes already saved.
        val resumedAt = if (dto.headers?.get("Content-Range") != null) dto.progress else 0L
        val progress = AddWatcherToProgressCallback(dto, onProgress)
        // The flag tells saveToFile to continue the file already saved, and reported numbers
        // include the earlier bytes. For example, with 500 saved, 100 of 300 new bytes is reported
        // as (600, 800).
        CacheUtils.saveToFile(dto.fileName!!, dto.body!!, resumedAt > 0) { current, total -> progress(resumedAt + current, resumedAt + total) }
        return dto
    }

    internal fun removeFileOnError(dto: GetTaskDTO, th: Throwable) {
        // Deletes the cached file and rethrows, so the error still reaches the flow; this function
        // never returns normally.
        CacheUtils.deleteFileByHash(dto.fileName!!)
        throw th
    }

    private fun createGetTask(taskName: String, url: String): GetTaskDTO {
        // Every task starts with onCreate, and the returned id is kept in the DTO for all later
        // reports.
        val taskId = webWatcher.onCreate(taskName, url)
        return GetTaskDTO(taskId)
    }

    private fun createPostTask(taskName: String, url: String): PostTaskDTO {
        val taskId = webWatcher.onCreate(taskName, url)
        return PostTaskDTO(taskId)
    }

    internal fun shouldRetry(th: Throwable, dto: NetworkTaskDTO): Boolean {
        // Retry and error are reported for every failure, including one that will not be retried.
        webWatcher.run {
            onRetry(dto.taskId)
            onError(dto.taskId, th)
        }
        dto.attempts
        // Only SourceModifiedException stops retrying; any other error is retried until the flow's
        // retry count runs out.
        return when {
            th is SourceModifiedException -> false
            else -> true
        }
    }

    // Answers the caller with its url and the error flag.
    fun createExceptionHandler(rawJson: String): CoroutineExceptionHandler = ExceptionHandler(rawJson)
}
