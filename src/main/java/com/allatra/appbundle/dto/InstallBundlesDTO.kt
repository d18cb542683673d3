/*
 * Gson-mapped payload listing bundle names under "bundles", also typed as a CallbackDTO.
 */
package com.allatra.appbundle.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class InstallBundlesDTO(
        @SerializedName("bundles") val bundles: List<String>
) : CallbackDTO()
