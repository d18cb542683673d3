/*
 * Extension that maps each PostTaskDTO in a flow to one whose dynamic multipart part is built from
 * the file at filePath, using the given headers, content type, offset and chunkSize.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun Flow<PostTaskDTO>.withFilePart(
    filePath: String,
    headers: Map<String, String>,
    contentType: String,
    offset: Long,
    chunkSize: Long,
    callback: (Long, Long) -> Unit
) =
    map {
        // A fresh File and progress wrapper are made for every emitted DTO, tying callback to that
        // task.
        it.setMultipartBodyDynamicPart(
            NetworkCore.createMultipartBodyFilePart(
                File(filePath),
                headers,
                contentType,
                offset,
                chunkSize,
                AddWatcherToProgressCallback(it, callback)
            )
        )
    }
