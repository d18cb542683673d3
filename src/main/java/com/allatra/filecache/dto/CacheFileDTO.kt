/*
 * Data holder for an optional file plus a locatedInExternalCache flag that defaults to true.
 */
package com.allatra.filecache.dto

import java.io.File

data class CacheFileDTO(val file: File? = null,
                        val locatedInExternalCache: Boolean = true)
