/*
 * Gson-mapped mutable list of url strings under key "urls" with no default, extending CallbackDTO.
 */
package com.allatra.filecache.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class FilterFilesDTO(@SerializedName("urls")
                          var urls: MutableList<String>) : CallbackDTO()
