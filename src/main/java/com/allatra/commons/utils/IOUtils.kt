package com.allatra.commons.utils

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

fun InputStream.copyTo(out: OutputStream, contentLength: Long, callback: Function2<Long, Long, Unit>): Long {
    var bytesCopied: Long = 0
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    var bytes = read(buffer)
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        // Reported as soon as written, so that a read that fails next leaves the count exact.
        callback.invoke(bytesCopied, contentLength)
        bytes = read(buffer)
    }
    return bytesCopied
}

object IOUtils {
    /** Closes the stream, or does nothing when it is null; a failure to close is ignored. */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: IOException) {
        }
    }
}
