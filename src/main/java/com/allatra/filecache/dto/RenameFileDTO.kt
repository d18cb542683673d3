/*
 * Gson-mapped read-only holder of a url, a filePath and a deleteSource flag, each serialized under
 * its own property name, extending CallbackDTO.
 */
package com.allatra.filecache.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class RenameFileDTO(@SerializedName("url")
                         val url: String,
                         @SerializedName("filePath")
                         val filePath: String,
                         @SerializedName("deleteSource")
                         val deleteSource:Boolean): CallbackDTO()
