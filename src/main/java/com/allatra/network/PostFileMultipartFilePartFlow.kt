/*
 * Stage that carries file upload settings (path, headers, content type, offset, chunk size,
 * callback) and wraps each downstream collector in a PostFileMultipartFilePartCollector.
 */
package com.allatra.network

import com.allatra.network.dto.PostTaskDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/*映射为PostTaskDTO, 文件参数供collector使用*/
class PostFileMultipartFilePartFlow(
    private val sourceFlow : Flow<Any?>,
    val filePath : String,
    val headers : Map<String, String>,
    val contentType : String,
    val offset: Long,
    val chunkSize: Long,
    val callback: (Map<String, String>, Long) -> Unit) : Flow<PostTaskDTO> {
    /**
     * Each collect call collects sourceFlow again from the start, with a new wrapping collector.
     */
    override suspend fun collect(collector: FlowCollector<PostTaskDTO>) = sourceFlow.collect(PostFileMultipartFilePartCollector(collector, this))
}
