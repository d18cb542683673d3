/*
 * Turns picked or captured media into cached files with size metadata and downscaled previews,
 * builds picker intents, and crops or Base64-encodes cached images. awaitActivityResult starts an
 * intent and passes the matching result map to a callback, and validateActivityResult judges such
 * a map. Image sizes come from bounds-only decodes, and createImagePreview subsamples, applies the
 * EXIF rotation and fits the bitmap into the requested box. clipImage and getBase64Data find
 * cached files by the last path segment of the given URI.
 */
package com.allatra.image

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64

import com.allatra.commons.appContext
import com.allatra.commons.flow.FlowCore
import com.allatra.filecache.CacheUtils
import com.allatra.image.dto.ClipImageDTO
import com.allatra.image.dto.ClipImageResultDTO
import com.allatra.image.dto.GetBase64DTO
import com.allatra.image.dto.MediaResultDTO

import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ImagePickerCore {

    /**
     * Builds the result for a file already on disk. Width and height echo the requested box, not
     * the preview's real size. Bytes counts the original file, and mimeType is always image/jpeg
     * whatever the file holds. previewPath can equal filePath when the image already fits.
     */
    fun compressImage(filePath: String, width: Int, height: Int): MediaResultDTO {
        val newPath = createImagePreview(filePath, width, height)

        return MediaResultDTO(
            filePath = filePath,
            fileName = File(filePath).absolutePath,
            previewPath = newPath,
            previewName = File(newPath).absolutePath,
            bytes = File(filePath).length(),
            width = width,
            height = height,
            mimeType = "image/jpeg"
        )
    }

    /**
     * Copies the Uri's content into the cache first, so filePath and bytes describe the copy, then
     * reads dimensions with a bounds-only decode for images or from metadata for videos. A null
     * preview side falls back to the media's own side. For any other MIME type, width and height
     * stay -1 and no preview is made.
     */
    fun processMediaFile(uri: Uri, previewWidth: Int?, previewHeight: Int?): MediaResultDTO {
        var width = -1
        var height = -1
        var previewFilePath = ""
        var absolutePreviewFilePath = ""
        var filePath = CacheUtils.saveToCache(uri)
        val absoluteFilePath = File(filePath).absolutePath
        // ContentResolver.getType returns null when the type is unknown, and the !! then throws.
        val mimeType = appContext.contentResolver.getType(uri)!!
        val fileSize = File(filePath).length()

        if (mimeType.startsWith("image")) {
            val options = BitmapFactory.Options()
            // Only outWidth and outHeight are filled; no pixel memory is allocated.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeStream(appContext.contentResolver.openInputStream(uri), null, options)
            width = options.outWidth
            height = options.outHeight

            previewFilePath = createImagePreview(filePath, previewWidth ?: width, previewHeight ?: height)
            absolutePreviewFilePath = File(previewFilePath).absolutePath
        }
        else if (mimeType.startsWith("video")) {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            mediaMetadataRetriever.setDataSource(appContext, uri)
            // extractMetadata returns null when the key is absent, which the !! turns into an
            // exception.
            width = mediaMetadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
            )!!.toInt()

            height = mediaMetadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
            )!!.toInt()

            previewFilePath = createVideoPreview(
                filePath,
                mediaMetadataRetriever,
                previewWidth ?: width,
                previewHeight ?: height
            )

            absolutePreviewFilePath = File(previewFilePath).absolutePath
        }

        return MediaResultDTO(
            filePath = filePath,
            fileName = absoluteFilePath,
            previewPath = previewFilePath,
            previewName = absolutePreviewFilePath,
            width = width,
            height = height,
            bytes = fileSize,
            mimeType = mimeType
        )
    }

    /**
     * Takes a representative frame chosen by the retriever, saves it to the cache and returns its
     * path; a null frame makes the !! throw.
     */
    fun createVideoPreview(
        filePath: String,
        retriever: MediaMetadataRetriever,
        width: Int,
        height: Int
    ): String {
        var videoFrame = retriever.frameAtTime

        val previewName = "preview" + filePath.split(*charArrayOf()).last()
        return CacheUtils.saveToCache(previewName, videoFrame!!)
    }

    /**
     * Code 0 (RESULT_CANCELED) gives false and any other non-OK code throws. RESULT_OK gives true
     * unless validateData is set and the intent carries no data Uri.
     */
    fun validateActivityResult(params: Map<String, Any>, validateData: Boolean = true): Boolean {
        if (params["resultCode"] == 0) {
            return false
        }
        else if (params["resultCode"] != Activity.RESULT_OK) {
            throw RuntimeException("Result code ${params["resultCode"]}")
        }

        // check if user exited the camera
        return !validateData || (params["intentData"] as? Intent)?.data != null
    }

    @SuppressLint("QueryPermissionsNeeded")
    fun getMediaIntent(type: MediaType): Intent {
        val intent = when (type) {
            MediaType.IMAGE -> {
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            }
            MediaType.VIDEO -> {
                Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            }
            MediaType.ALL_MEDIA -> {
                Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
                    this.type = "*/*"
                    val mimeTypes = arrayOf("image/*", "video/*")
                    putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                    putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                }
            }
            MediaType.CAMERA -> {
                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            }
            else -> throw RuntimeException("Unknown media type $type!")
        }

        if (intent.resolveActivity(appContext.packageManager) != null) {
            return intent
        } else {
            throw RuntimeException("Can't find gallery app!")
        }
    }

    /**
     * Camera is available when the device has any camera, and PhotoLibrary when some app answers
     * the image pick intent. Every other string gives false.
     */
    fun isSourceAvailable(sourceType: String): Boolean {
        if (sourceType == SourceType.SourceTypeCamera) {
            return appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
        }
        else if (sourceType == SourceType.SourceTypeGallery) {
            val takePictureIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

            if (takePictureIntent.resolveActivity(appContext.packageManager) != null) {
                return true
            }
        }

        return false
    }

    /**
     * Decodes a subsampled bitmap, rotates it by the EXIF angle, scales it to fit the box keeping
     * its aspect ratio, saves it to the cache and returns the new path. Example: a 4000x3000 JPEG
     * with a 400x400 box decodes at inSampleSize 4 as 1000x750, then scales by 0.4 to 400x300.
     */
    fun createImagePreview(filePath: String, width: Int, height: Int): String  {
        val inJustDecodeBounds = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }

        BitmapFactory.decodeFile(filePath, inJustDecodeBounds)

        // Compares the stored, unrotated sides, and the early return skips rotation, so a fitting
        // image with an EXIF rotation comes back unrotated.
        if (inJustDecodeBounds.outWidth <= width && inJustDecodeBounds.outHeight <= height) {
            return filePath
        }

        // Sets inSampleSize on the same options object, which the full decode below reuses once
        // inJustDecodeBounds is cleared.
        calculateInSampleSize(inJustDecodeBounds, width, height)

        inJustDecodeBounds.inJustDecodeBounds = false
        val image = BitmapFactory.decodeFile(filePath, inJustDecodeBounds)
        val expectedSize = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val rotateAngle = getImageRotation(filePath)
        var matrix = Matrix()

        if (rotateAngle > 0) {
            matrix.postRotate(rotateAngle)
        }

        // The fit is taken on the rotated bounds and added after the rotation, which
        // setRectToRect on the same matrix would replace.
        val rotatedBounds = RectF(0f, 0f, image.width.toFloat(), image.height.toFloat()).also { matrix.mapRect(it) }
        matrix.postConcat(Matrix().apply { setRectToRect(rotatedBounds, expectedSize, Matrix.ScaleToFit.CENTER) })// meet requirement
        // createBitmap sizes the new bitmap from the matrix-mapped bounds and shifts them to the
        // origin, so the centering offset leaves no empty margin.
        val scaledImage = Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrix, true);
        image.recycle()
        val result = CacheUtils.saveToCache("preview" + filePath.split(*charArrayOf()).last(), scaledImage)

        // Free memory
        scaledImage.recycle()
        return result
    }

    /**
     * Crops a cached image using a rectangle given in its displayed, EXIF-rotated orientation. The
     * rectangle is mapped back to stored pixel coordinates, and only that region is decoded. The
     * crop is saved with the source's orientation tag so it displays the same way, and a preview
     * of it is returned alongside.
     */
    fun clipImage(pojo: ClipImageDTO): ClipImageResultDTO {
        val hash = pojo.imageUri.substringAfterLast("/")
        // A null file here throws through the !!.
        val file = CacheUtils.getFileFromCache(hash).file!!
        val filePath = file.absolutePath
        val inJustDecodeBounds = getBitmapOptions(filePath)

        // The region decoder reads only the requested rectangle instead of the whole image.
        val decoder = BitmapRegionDecoder.newInstance(filePath, false)
        // Setting
        var imageWidth = inJustDecodeBounds.outWidth
        var imageHeight = inJustDecodeBounds.outHeight
        var rotation = getImageRotation(filePath)

        // After the swap, imageWidth and imageHeight are the displayed sides, which calcRealSize
        // and the mapping below measure against.
        if (rotation == 90f || rotation == 270f) {
            val tmp = imageWidth
            imageWidth = imageHeight
            imageHeight = tmp
        }

        val x = pojo.x.calcRealSize(imageWidth)
        val y = pojo.y.calcRealSize(imageHeight)
        val width = pojo.width.calcRealSize(imageWidth)
        val height = pojo.height.calcRealSize(imageHeight)
        val rect: RectF

        // Each branch undoes the EXIF rotation. Take a 4000x3000 stored image with ROTATE_90: it
        // displays as 3000x4000, so imageWidth is 3000. A displayed crop at x 100, y 200, size
        // 500x600 maps to stored left 200, top 2400, right 800, bottom 2900.
        if (rotation == 90f) {
            rect = RectF(y, imageWidth - x - width, y + height, imageWidth - x)
        }
        else if (rotation == 180f) {
            rect = RectF(imageWidth - x - width, imageHeight - y - height, imageWidth - x, imageHeight - y)
        }
        else if (rotation == 270f) {
            rect = RectF(imageHeight - y - height, x, imageHeight - y, x + width)
        }
        else {
            rect = RectF(x, y, x + width, y + height)
        }

        // Define what region we want to pull from the image
        val r = Rect()
        // roundOut moves fractional edges outward, so the integer region covers the whole float
        // rectangle.
        rect.roundOut(r)
        // Pull a sub-region
        val image = decoder.decodeRegion(r, BitmapFactory.Options())
        val newFileName = "cropped" + SimpleDateFormat("yyyyMMddHHmmssSSS").format(Date()) + ".jpg"
        val newFilePath = CacheUtils.saveToCache(newFileName, image)

        // Free memory
        image.recycle()

        // The decoded region keeps the stored orientation, so the rotation is written back as an
        // EXIF tag instead of rotating pixels. With rotation 0 no tag is written.
        if (rotation != 0f) {
            var orientation: Int

            when (rotation) {
                90f -> {
                    orientation = ExifInterface.ORIENTATION_ROTATE_90
                }
                180f -> {
                    orientation = ExifInterface.ORIENTATION_ROTATE_180
                }
                270f -> {
                    orientation = ExifInterface.ORIENTATION_ROTATE_270
                }
                else -> {
                    orientation = -1
                }
            }

            // rotation and save
            val exif = ExifInterface(newFilePath)
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "$orientation")
            exif.saveAttributes()
        }

        // createImagePreview reads the tag written above, so a resized preview comes out upright.
        val newPreviewPath =
            createImagePreview(newFilePath, pojo.previewWidth, pojo.previewHeight)

        return ClipImageResultDTO(
            filePath = newFilePath,
            previewPath = newPreviewPath
        )
    }

    /**
     * Reads the whole cached file into an array sized by file.length() as Int and encodes it as a
     * single Base64 line, since NO_WRAP adds no line breaks.
     */
    fun getBase64Data(pojo: GetBase64DTO): String {
        val hash = pojo.imageUri.substringAfterLast("/")
        val file = CacheUtils.requireFileByHash(hash)

        val bytes = ByteArray(file.length().toInt())

        FileInputStream(file).use {
            it.read(bytes)
        }

        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * Doubles inSampleSize while both halved sides, divided by it, stay above the request.
     * Example: 4000x3000 against 400x400 gives halves 2000 and 1500, which pass at 1 and 2 and
     * fail at 4 because 375 is not above 400, so inSampleSize is 4. The estimated decoded size
     * written to outWidth and outHeight is replaced by the real decode.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int) {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }

        options.inSampleSize = inSampleSize
        options.outHeight = height / inSampleSize
        options.outWidth = width / inSampleSize
    }

    /**
     * Registers the onActivityResult listener before starting the activity. Results for another
     * requestCode get false from the listener. A match launches callback in GlobalScope on
     * context, Main by default, and gets true.
     */
    fun awaitActivityResult(
        activity: Activity,
        intent: Intent,
        requestCode: Int,
        context: CoroutineContext = Dispatchers.Main,
        callback: (Map<String, Any>) -> Unit
    ) {
        FlowCore.addListener("onActivityResult") {
            if (it!!["requestCode"] != requestCode) {
                return@addListener false
            }

            GlobalScope.launch(context) {
                callback(it)
            }

            true
        }

        activity.startActivityForResult(intent, requestCode)
    }

    private fun rotateAndRecycleBitmap(bmp: Bitmap, rotation: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(rotation);
        val newBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true);
        bmp.recycle();
        return newBitmap
    }

    /**
     * Bounds-only decode that fills outWidth and outHeight without allocating pixels.
     */
    private fun getBitmapOptions(filePath: String): BitmapFactory.Options {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        return options
    }

    /**
     * Maps the EXIF orientation tag to degrees for postRotate; normal, missing and mirrored
     * orientations all give 0.
     */
    private fun getImageRotation(filePath: String): Float {
        val orientation = ExifInterface(filePath)
            .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        var rotationInDegrees = 0.0f

        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                rotationInDegrees = 90.0f
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                rotationInDegrees = 180.0f
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                rotationInDegrees = 270.0f
            }
        }

        return rotationInDegrees
    }
}
