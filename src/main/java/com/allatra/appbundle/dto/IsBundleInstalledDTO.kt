/*
 * Gson-mapped payload naming one bundle under the JSON key "bundle", as CallbackDTO.
 */
package com.allatra.appbundle.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class IsBundleInstalledDTO(
        @SerializedName("bundle") val bundle: String
) : CallbackDTO()
