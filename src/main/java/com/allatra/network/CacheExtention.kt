package com.allatra.network

import com.allatra.commons.utils.copyTo
import com.allatra.filecache.CacheUtils

import java.io.FileOutputStream

import okhttp3.ResponseBody

fun CacheUtils.saveToFile(fileName: String,
                          body: ResponseBody,
                          append: Boolean = false,
                          onProgress: (total: Long, current: Long) -> Unit) {

    // The target file is resolved from the hash of fileName; a resumed download appends to it. Both
    // streams are closed by use even if the copy throws.
    requireFileByHash(fileName).apply {
        body.byteStream().use { inStream ->
            FileOutputStream(this, append).use { os ->
                inStream.copyTo(os, body.contentLength(), onProgress)
            }
        }
    }
}
