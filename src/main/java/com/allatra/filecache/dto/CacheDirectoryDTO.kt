/*
 * Data holder pairing an optional cache directory with a flag named isExternal (default true),
 * extending ErrorDTO.
 */
package com.allatra.filecache.dto

import com.allatra.commons.bridge.dto.ErrorDTO

import java.io.File

data class CacheDirectoryDTO(val file: File? = null,
                             val isExternal: Boolean = true) : ErrorDTO()
