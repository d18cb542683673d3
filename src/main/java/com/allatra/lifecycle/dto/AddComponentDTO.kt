/*
 * Gson-mapped payload naming a component, with nullable arrive and leave transition keys, an
 * optional replace flag and string parameters, extending CallbackDTO.
 */
package com.allatra.lifecycle.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class AddComponentDTO(
    @SerializedName("name") val name: String,
    @SerializedName("arrive") val arrive: String?,
    @SerializedName("leave") val leave: String?,
    @SerializedName("isReplace") val isReplace: Boolean?,
    @SerializedName("params") val params: Map<String, String>
) : CallbackDTO()
