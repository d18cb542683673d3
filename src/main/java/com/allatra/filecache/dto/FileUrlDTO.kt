/*
 * Gson-mapped holder of one mutable url string under key "url", extending CallbackDTO.
 */
package com.allatra.filecache.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class FileUrlDTO(@SerializedName("url")
                      var url: String) : CallbackDTO()
