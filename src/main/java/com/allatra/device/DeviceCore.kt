/*
 * Launches Android intents for other apps, the browser, app settings, mail and cached files, and
 * also clears WebView cookies, dumps logcat and collects device details. The suspend methods fetch
 * the current activity from LifeCycleMonitor and start their intent from it, while openCachedFile
 * takes the activity from its caller. Nothing is kept between calls.
 */
package com.allatra.device

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Base64
import android.webkit.CookieManager
import com.allatra.commons.utils.FileUtils
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.device.dto.DeviceInfoDTO
import com.allatra.filecache.CacheUtils
import com.allatra.lifecycle.LifeCycleMonitor
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

object DeviceCore {

    /**
     * content becomes the intent data, and packageName limits handling to that app.
     */
    suspend fun launchApp(packageName: String, content: String) {
        val activity = LifeCycleMonitor.getCurrentActivity()
        val browserIntent = Intent(Intent.ACTION_VIEW)
        browserIntent.data = Uri.parse(content)
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        browserIntent.`package` = packageName
        activity.startActivity(browserIntent)
    }

    suspend fun openAppSettings() {
        val activity = LifeCycleMonitor.getCurrentActivity()
        val packageName = activity.packageName

        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", packageName, null)
        activity.startActivity(intent)
    }

    suspend fun launchBrowser(uri: String) {
        val activity = LifeCycleMonitor.getCurrentActivity()
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }

    /**
     * Each cookie is blanked by name: "a=1; b=2" leads to setCookie(domain, "a=") and then
     * setCookie(domain, "b=").
     */
    fun clearCookie(domain: String) {
        val cookies = CookieManager.getInstance().getCookie(domain)
        if (cookies.isNullOrEmpty()) {
            return@clearCookie
        }

        val splitCookies = cookies.split(";")
        if (splitCookies.isEmpty()) {
            return@clearCookie
        }

        // Overwrite each cookie with an empty value
        for (cookie in splitCookies) {
            val cookieParts = cookie.split("=")
            // trim removes the space left after each ';' separator.
            CookieManager.getInstance().setCookie(domain, "${cookieParts[0].trim { it <= ' ' }}=")
        }
        // flush writes the blanked cookies to persistent storage.
        CookieManager.getInstance().flush()
    }

    fun getLog(transformation: (String) -> String): String {
        // logcat -d dumps the buffer and exits, so the read below ends.
        val process: Process = Runtime.getRuntime().exec("logcat -d")
        val bufferedReader = BufferedReader(
            InputStreamReader(process.inputStream)
        )

        val log = StringBuilder()
        // forEachLine strips line terminators, so lines run together unless transformation adds a
        // separator.
        bufferedReader.forEachLine {
            log.append(transformation(it))
        }

        // Plain text: dumpLog answers it in a string, sendLogEmail mails it as a cached .txt file.
        return log.toString()
    }

    suspend fun sendEmail(email: String, subject: String, body: String, file: Uri) {
        val activity = LifeCycleMonitor.getCurrentActivity()
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, body)
        intent.putExtra(Intent.EXTRA_STREAM, file)
        // The message/rfc822 type steers the chooser toward mail clients, and file goes as an
        // attachment.
        activity.startActivity(Intent.createChooser(intent, "Send mail..."))
    }

    /**
     * Finds the cached copy of url, renames it in place to the last path part of fileName, then
     * opens it with a read grant for the viewer.
     */
    fun openCachedFile(
        activity: Activity,
        url: String,
        fileName: String,
        fileType: String?
    ) {
        val fileId = CacheUtils.generateFileName(url)
        val cachedFileDTO = CacheUtils.getFileFromCache(fileId)
        val endIndex = cachedFileDTO.file!!.absolutePath.lastIndexOf(File.separator)
        val folder = cachedFileDTO.file!!.absolutePath.substring(0, endIndex)
        val mimeType = typeToMimeType(fileType.orEmpty())

        val renamedFile = File(folder + File.separator + File(fileName).name)
        // A failed rename goes to Assertions.fail and opens nothing.
        if (!cachedFileDTO.file!!.renameTo(renamedFile)) {
            Assertions.fail("Can't rename file!")
            return
        }

        val intent = Intent(Intent.ACTION_VIEW)
        val uri = FileUtils.getUriForFile(renamedFile)
        intent.setDataAndType(uri, mimeType)
        // The viewer app needs this grant to read the file behind the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(intent)
    }

    /**
     * Fields are passed by position, so their order must match the DeviceInfoDTO constructor.
     */
    fun buildDeviceInfo(): DeviceInfoDTO = DeviceInfoDTO(
        buildType(),
        brand(),
        country(),
        locale(),
        model(),
        resolution(),
        os(),
        operator(),
        osVersion(),
        networkType(),
        bundleId()
    )

    /**
     * Unknown or empty types fall back to text/html, so a null fileType becomes "" and then
     * text/html.
     */
    private fun typeToMimeType(type: String) = when (type) {
        "pdf" -> "application/pdf"
        "zip" -> "application/zip"
        "excel" -> "application/vnd.ms-excel"
        else -> "text/html"
    }
}
