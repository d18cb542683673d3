/*
 * Request bodies for OkHttp that report upload progress. Each one writes its bytes in fixed
 * segments and calls the callback with the cumulative bytes sent and the total after every
 * segment.
 */
package com.allatra.network.retrofit

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.RandomAccessFile

/**
 * Bytes per write and per progress callback.
 */
private const val SEGMENT = 8192

/**
 * Sends the bytes [start, end) of a file, reporting (sent, total) after each segment.
 */
class FileProgressRequestBody(
    private val contentType: MediaType,
    private val file: File,
    private val start: Long,
    private val end: Long,
    private val callback: (Long, Long) -> Unit
) : RequestBody() {
    override fun contentType() = contentType

    /**
     * The range is clamped to the file. For example, a 20000-byte file with start 5000 and end
     * 30000 gives 15000. A start past the end of the file gives 0.
     */
    override fun contentLength() = maxOf(0L, minOf(end, file.length()) - start)

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        val buffer = ByteArray(SEGMENT)
        var sent = 0L
        // Each writeTo opens the file again and counts from 0, so a second write of the same body
        // reports its progress afresh.
        RandomAccessFile(file, "r").use { input ->
            input.seek(start)
            while (sent < total) {
                // With 15000 bytes to send, the reads ask for 8192 and then 6808 bytes, and
                // progress goes (8192, 15000) then (15000, 15000).
                val read = input.read(buffer, 0, minOf(SEGMENT.toLong(), total - sent).toInt())
                // If the file shrinks during the upload, the loop stops early and fewer bytes than
                // contentLength are written.
                if (read < 0) break
                sink.write(buffer, 0, read)
                sent += read
                callback(sent, total)
            }
        }
    }
}

/**
 * Sends a byte array, reporting (sent, total) after each segment.
 */
class RawProgressRequestBody(
    private val contentType: MediaType,
    private val content: ByteArray,
    private val callback: (Long, Long) -> Unit
) : RequestBody() {
    override fun contentType() = contentType

    override fun contentLength() = content.size.toLong()

    override fun writeTo(sink: BufferedSink) {
        var offset = 0
        // An empty array writes nothing and never calls the callback.
        while (offset < content.size) {
            val count = minOf(SEGMENT, content.size - offset)
            sink.write(content, offset, count)
            offset += count
            callback(offset.toLong(), content.size.toLong())
        }
    }
}
