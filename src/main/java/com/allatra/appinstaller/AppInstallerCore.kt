/*
 * Module entry points: init is a no-op, getBridge returns AppInstallerBridge, and
 * installAppFromCache opens a URL. Cached ".apk" URLs become a package-install intent on a
 * suffixed copy; other URLs open as a plain view intent.
 */
package com.allatra.appinstaller

import android.app.Application
import android.content.Intent
import android.net.Uri
import com.allatra.commons.appContext
import com.allatra.commons.engine.Bridge
import com.allatra.commons.utils.FileUtils
import com.allatra.filecache.CacheUtils
import com.allatra.lifecycle.LifeCycleMonitor
import java.io.File

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) = Unit

fun getBridge(): Bridge = AppInstallerBridge

suspend fun installAppFromCache(webUrl: String) {
    val intent = if (webUrl.endsWith(".apk")) {
        // The !! throws if the URL was never cached, which fails the calling coroutine.
        val filePath = CacheUtils.getFilePathIfExist(webUrl)!!
        // The package installer needs the ".apk" extension on a copy of the cached file
        val tmpFile = File(filePath).let { oldFile ->
            File(oldFile.parentFile, "${oldFile.name}.apk").also { newFile ->
                oldFile.copyTo(newFile, overwrite = true)
            }
        }
        Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(FileUtils.getUriForFile(appContext, tmpFile), "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The read grant lets the installer open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    } else {
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(webUrl)
        }
    }
    // This needs a current activity; the intent is launched from it.
    LifeCycleMonitor.getCurrentActivity().startActivity(intent)
}
