/*
 * Exposes image and media actions to JavaScript: each @JavascriptInterface method parses its JSON
 * argument into a DTO, does its work in a GlobalScope coroutine on Dispatchers.IO, and answers
 * through EngineCore.invokeCallback with that DTO. The picking and camera methods launch an intent
 * from the activity that LifeCycleMonitor reports as current and handle the result in the callback
 * of ImagePickerCore.awaitActivityResult. Camera flows first create the target file with
 * addFilepath and then read the image from that file instead of from the intent data. The outer
 * coroutines use defaultExceptionHandler(rawJson), because the DTO may not be parsed yet, while
 * result handlers use bridgeDefaultExceptionHandler(dto).
 */
package com.allatra.image

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.webkit.JavascriptInterface
import com.allatra.commons.bridge.dto.ErrorDTO
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.bridgeDefaultExceptionHandler
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.utils.FileUtils
import com.allatra.commons.utils.LogUtils
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.filecache.CacheUtils
import com.allatra.image.dto.ClipImageDTO
import com.allatra.image.dto.CompressImageDTO
import com.allatra.image.dto.GetBase64DTO
import com.allatra.image.dto.PickImageDTO
import com.allatra.image.dto.PickMediaDTO
import com.allatra.image.dto.SourceTypeDTO
import com.allatra.lifecycle.LifeCycleMonitor
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

object ImagePickerBridge : Bridge {

    /**
     * The answer is the Boolean's string form, "true" or "false", sent without quotes, unlike the
     * URI answers below.
     */
    @JavascriptInterface
    fun isSourceTypeAvailable(rawJson: String) = GlobalScope.launch(Dispatchers.IO +
        defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass())
            .i("Execute ${getCallerFunc()}($rawJson)")

        val dto = CommonJSONParser.fromJson(rawJson, SourceTypeDTO::class.java)
        val isAvailable = ImagePickerCore.isSourceAvailable(dto.sourceType)

        EngineCore.invokeCallback(dto, "$isAvailable")
    }

    @JavascriptInterface
    fun pickImage(rawJson: String) = GlobalScope.launch(Dispatchers.IO +
        defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, PickImageDTO::class.java)
        val activity = LifeCycleMonitor.getCurrentActivity()
        val intent = ImagePickerCore.getMediaIntent(MediaType.IMAGE)

        // All three intent launches use request code 101, and this handler runs on IO with a
        // DTO-aware exception handler.
        ImagePickerCore.awaitActivityResult(activity, intent, 101,
            Dispatchers.IO + bridgeDefaultExceptionHandler(dto)) {
            // An invalid result is answered with two empty strings, whereas pickMedia answers
            // ErrorDTO(-1) in the same case.
            if (!ImagePickerCore.validateActivityResult(it)) {
                EngineCore.invokeCallback(dto, "", "")
                return@awaitActivityResult
            }

            // A missing "intentData" entry or a null data URI throws here, so the failure reaches
            // bridgeDefaultExceptionHandler(dto).
            val fileUri = (it["intentData"] as Intent).data!!
            val filePath = CacheUtils.saveToCache(fileUri)

            createPreviewAndReportResult(dto, filePath)
        }
    }

    @JavascriptInterface
    fun pickMedia(rawJson: String) = GlobalScope.launch(Dispatchers.IO +
        defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass())
            .i("Execute ${getCallerFunc()}($rawJson)")

        val dto = CommonJSONParser.fromJson(rawJson, PickMediaDTO::class.java)
        val activity = LifeCycleMonitor.getCurrentActivity()

        val intent = ImagePickerCore.getMediaIntent(dto.mediaType)
        // Only the camera gets a target file, so file stays null for other media types and the !!
        // below runs only on the camera branch.
        val file = if (dto.mediaType == MediaType.CAMERA) activity.addFilepath(intent) else null

        ImagePickerCore.awaitActivityResult(activity, intent, 101,
            Dispatchers.IO + bridgeDefaultExceptionHandler(dto)) { activityResultResponse ->
            Timber.d(LogUtils.mapToReadable(activityResultResponse))

            // Camera results are checked with false as the second argument, as in takePicture, and
            // all other media types pass true.
            if (!ImagePickerCore.validateActivityResult(activityResultResponse, dto.mediaType != MediaType.CAMERA)) {
                EngineCore.invokeCallback(dto, ErrorDTO(-1))
                return@awaitActivityResult
            }

            // A camera image is read from the file named before launch, and any other media comes
            // from the URI returned in the intent data.
            val fileUri = if (dto.mediaType == MediaType.CAMERA) {
                FileUtils.getUriForFile(file!!)
            } else {
                (activityResultResponse["intentData"] as Intent).data!!
            }

            // The result of processMediaFile for the requested width and height is handed to
            // invokeCallback as it is.
            val deferred = ImagePickerCore.processMediaFile(fileUri, dto.width, dto.height)
            EngineCore.invokeCallback(dto, deferred)
        }
    }

    @JavascriptInterface
    fun takePicture(rawJson: String) = GlobalScope.launch(Dispatchers.IO +
        defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, PickImageDTO::class.java)
        val activity = LifeCycleMonitor.getCurrentActivity()

        val intent = ImagePickerCore.getMediaIntent(MediaType.CAMERA)
        val file = activity.addFilepath(intent)

        // No coroutine context is passed here, unlike in pickImage and pickMedia, so
        // onPictureReceived relaunches on IO with bridgeDefaultExceptionHandler(dto) before
        // building the preview.
        ImagePickerCore.awaitActivityResult(activity, intent, 101) {
            if (!ImagePickerCore.validateActivityResult(it, false)) {
                EngineCore.invokeCallback(dto, "", "")
                return@awaitActivityResult
            }

            onPictureReceived(dto, file.absolutePath)
        }
    }

    private fun onPictureReceived(dto: PickImageDTO, filePath: String) = GlobalScope.launch(Dispatchers.IO + bridgeDefaultExceptionHandler(dto)) {
        createPreviewAndReportResult(dto, filePath)
    }

    /**
     * Shared ending of pickImage and takePicture, which builds a preview at dto.width by
     * dto.height and then answers two arguments, the full image URI and the preview URI.
     */
    private fun createPreviewAndReportResult(dto: PickImageDTO, filePath: String) {
        val previewPath = ImagePickerCore.createImagePreview(filePath, dto.width, dto.height)
        // The escaped quotes turn each URI into a quoted string, so a URI u is sent as the text
        // "u" with its quotes included.
        EngineCore.invokeCallback(dto, "\"${FileUtils.getUriForFile(filePath)}\"", "\"${FileUtils.getUriForFile(previewPath)}\"")
    }

    @JavascriptInterface
    fun compressImage(rawJson: String) = GlobalScope.launch(Dispatchers.IO +
        defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass())
            .i("Execute ${getCallerFunc()}($rawJson)")

        // Unlike pickMedia, this answers whatever compressImage returns, with no preview.
        val dto = CommonJSONParser.fromJson(rawJson, CompressImageDTO::class.java)
        // The image is named by the URI that pickImage answered: its last segment is the cached file.
        val deferred = ImagePickerCore.compressImage(CacheUtils.requireFileByHash(dto.imageUri.substringAfterLast("/")).absolutePath, dto.width, dto.height)

        EngineCore.invokeCallback(dto, deferred)
    }

    @JavascriptInterface
    fun clipImage(rawJson: String) = GlobalScope.launch(Dispatchers.IO +
        defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass())
            .i("Execute ${getCallerFunc()}($rawJson)")

        val dto = CommonJSONParser.fromJson(rawJson, ClipImageDTO::class.java)
        // The clip result carries both a file path and a preview path, which are answered in the
        // same two-quoted-URI form that pickImage uses.
        val result = ImagePickerCore.clipImage(dto)

        EngineCore.invokeCallback(dto, "\"${FileUtils.getUriForFile(result.filePath)}\"",
            "\"${FileUtils.getUriForFile(result.previewPath)}\"")
    }

    @JavascriptInterface
    fun getBase64Data(rawJson: String) = GlobalScope.launch(Dispatchers.IO +
        defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")

        val dto = CommonJSONParser.fromJson(rawJson, GetBase64DTO::class.java)
        val base64Data = ImagePickerCore.getBase64Data(dto)

        // The Base64 text is wrapped in quotes so that it arrives as a string.
        EngineCore.invokeCallback(dto, "\"$base64Data\"")
    }

    // Points the camera intent at a new timestamped file in the app's pictures directory
    private fun Activity.addFilepath(intent: Intent): File {
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // The name joins the second-resolution timestamp with a "camera_" prefix and a ".jpg"
        // suffix, and the file sits in the activity's app-specific external pictures directory.
        val file = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_${timestamp}.jpg")

        // The camera app receives a URI from FileUtils built with this activity, not the raw path,
        // together with read permission on that URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(this, file))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        return file
    }

    override fun name() = "ImagePickerBridge"
}
