/*
 * Adds a file name and an ETag to the shared task state, and setFileName returns the same task for
 * chaining.
 */
package com.allatra.network.dto

data class GetTaskDTO(
    override val taskId: Int,
    var fileName: String? = null,
    var etag: String = ""
) : NetworkTaskDTO(taskId) {
    fun setFileName(fileName: String) = apply { this.fileName = fileName }
}
