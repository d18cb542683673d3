/*
 * Gson-mapped result listing bundle names under "bundles"; it extends ErrorDTO, not CallbackDTO.
 */
package com.allatra.appbundle.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.ErrorDTO

data class InstalledBundlesDTO(
        @SerializedName("bundles") val bundles: List<String>
) : ErrorDTO()
