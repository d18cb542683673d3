package com.allatra.filecache

import android.graphics.Bitmap
import android.net.Uri
import com.allatra.commons.appContext
import com.allatra.commons.utils.FileUtils
import com.allatra.commons.utils.StrUtils
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.filecache.dto.CacheDirectoryDTO
import com.allatra.filecache.dto.CacheFileDTO
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlin.io.copyTo
import kotlin.io.use
import kotlin.text.Charsets

object CacheUtils {

    /**Save file to cache dir.

     * @param source - could be physical (real file on disk) or working.
     * @param url - file url or name, converted by [generateFileName].
     * @return absolute path of new file. */
    fun saveFileToCache(source: String, url: String): String = when {
        // A file already in the cache is moved under the hashed name; any other source is copied.
        isPathInCache(source) -> renameFile(source, generateFileName(url))
        else -> copyFile(source, generateFileName(url))
    }

    /**Checker might be unreliable for file urls with custom path.
     * @param path - file path.
     * @return `true` if [path] contains directory path to cache. */
    fun isPathInCache(path: String): Boolean {
        // This is a substring match against the same directory that openOrCreateFile picks.
        return path.contains(appContext.externalCacheDir?.absolutePath ?: appContext.cacheDir.absolutePath)
    }

    /**Physical move.
     * @param removeSource - delete previous file. Default is `true`.
     * @return absolute path of new cached file.*/
    fun renameFile(source: String, url: String, removeSource: Boolean = true): String {
        // The copy finishes before the delete, so the source survives if copying throws.
        val target = openOrCreateFile(url)
        if (target.canonicalPath == File(source).canonicalPath)
            return target.absolutePath
        val file = copyFile(source, url)
        if (removeSource)
            File(source).delete()
        return file
    }

    fun copyFile(source: String, dst: String): String {
        // This only builds a path. FileOutputStream creates the file or truncates an existing one.
        openOrCreateFile(dst).apply {
            FileInputStream(source).use { input ->
                FileOutputStream(this).use { output ->
                    input.copyTo(output)
                }
            }
            return this.absolutePath
        }
    }

    fun openOrCreateFileInCache(url: String): File {
        return openOrCreateFile(generateFileName(url))
    }

    fun openOrCreateFile(fileName: String): File {
        return if (appContext.externalCacheDir != null)
            File(appContext.externalCacheDir, fileName)
        else
            File(appContext.cacheDir, fileName)
    }

    fun isFileInCache(url: String): Boolean {
        return isFileInCacheByHash(generateFileName(url))
    }

    fun isFileInCacheByHash(hash: String): Boolean {
        return getFileFromCache(hash).file.let { it != null && it.exists() }
    }

    /** Find file by url and return path.
     * The file must exist.
     * @param url - file url.
     * @return file path. */
    fun requireFilePath(url: String): String {
        // Throws NullPointerException when the file is not cached.
        return getFilePathIfExist(url)!!
    }

    /** Find file by url and return path.
     * If file not exist - return `null`.
     * @param url - file url.
     * @return file path or `null` if file not exist. */
    fun getFilePathIfExist(url: String): String? {
        getFileFromCache(generateFileName(url)).apply {
            if (file != null && file.exists()) {
                return file.path
            }
            return null
        }
    }

    fun getFileFromCache(hash: String): CacheFileDTO {
        // External cache is used only if the file already exists there
        (if (appContext.externalCacheDir != null) CacheFileDTO(File(appContext.externalCacheDir, hash), true) else null)?.apply {
            if (file != null && file.exists()) {
                return this
            }
        }
        return CacheFileDTO(File(appContext.cacheDir, hash), false)
    }

    fun deleteFileIfExist(url: String) {
        getFileFromCache(generateFileName(url)).apply {
            if (file != null && file.exists()) {
                file.delete()
            }
        }
    }

    fun deleteFile(url: String) {
        deleteFileByHash(generateFileName(url))
    }

    fun deleteFileByHash(hash: String) {
        requireFileByHash(hash).delete()
    }

    fun requireFile(url: String): File {
        return requireFileByHash(generateFileName(url))
    }

    fun requireFileByHash(hash: String): File {
        return getFileFromCache(hash).file!!
    }

    fun clearCacheFolder(dir: File?, recursive: Boolean) {
        Assertions.assertBackgroundThread()
        if (dir != null && dir.isDirectory) {
            // Subdirectories are emptied first because delete fails on a non-empty directory. With
            // recursive false, non-empty subdirectories stay.
            for (file in dir.listFiles()) {
                if (recursive && file.isDirectory) {
                    clearCacheFolder(file, true)
                }
                file.delete()
            }
        }
    }

    /**Generate general filename like "33f9954c8948467f6ff2ce27ba04b080.jpg".
     * @return normalized filename. */
    fun generateFileName(name: String, displayName: String? = null): String =
            if (displayName != null) normalizeFileName(displayName)
            else getFileExt(name).let { fileExt -> if (fileExt == null) StrUtils.getHash(name) else "${StrUtils.getHash(name)}$fileExt" }

    /**@return like ".png" or `null`. */
    private fun getFileExt(uri: String): String? {
        var url = uri
        // The query is dropped first so that a suffix like "?v=2" doesn't hide the extension.
        if (url.contains("?")) {
            url = url.split("?")[0]
        }
        // Only the last five characters are checked, so only extensions of 1 to 4 characters are
        // found. For example, "a/b.jpeg?v=2" is cut to "a/b.jpeg", and the dot at index 3 gives
        // ".jpeg".
        for (i in url.length - 2 downTo maxOf(0, url.length - 5)) {
            if (url[i] == '.') {
                return url.substring(i)
            }
        }
        return null
    }

    fun normalizeFileName(name: String): String {
        var normalized = name
        try {
            // URL-encoding turns "/" into "%2F", so the name stays a single path segment.
            normalized = URLEncoder.encode(name, StandardCharsets.UTF_8.name())
        } catch (e: UnsupportedEncodingException) {
            // keep the name as is
        }
        return normalized
    }

    fun getAvailableCacheDir(): CacheDirectoryDTO =
            if (appContext.externalCacheDir != null)
                CacheDirectoryDTO(appContext.externalCacheDir, true)
            else
                CacheDirectoryDTO(appContext.cacheDir, false)

    fun saveToCache(fileName: String, data: String): String {
        Assertions.assertBackgroundThread()
        val file = openOrCreateFileInCache(fileName)
        FileOutputStream(file).use { stream ->
            stream.write(data.toByteArray(Charsets.UTF_8))
        }
        return file.absolutePath
    }

    fun saveToCache(source: Uri): String {
        val file = openOrCreateFileInCache("img_${System.currentTimeMillis()}${FileUtils.getExtension(source)}")

        FileUtils.saveToFile(source, file)
        return file.absolutePath
    }

    fun saveToCache(fileName: String, bmp: Bitmap): String {
        val file = openOrCreateFileInCache(fileName)
        FileOutputStream(file).use { stream ->
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        }
        return file.absolutePath
    }
}
