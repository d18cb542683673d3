/*
 * Gson-mapped mutable list of url strings under key "urls", starting empty when omitted, extending
 * ErrorDTO.
 */
package com.allatra.filecache.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.ErrorDTO

data class FilesListDTO(@SerializedName("urls")
                        var urls: MutableList<String> = mutableListOf()) : ErrorDTO()
