/*
 * Event payload giving progress against total; Gson writes the callback field under the key "id".
 */
package com.allatra.network.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.IEventDTO

data class ProgressResultDTO(
    @SerializedName("id") val callback: String?,
    @SerializedName("progress") val progress: Long,
    @SerializedName("total") val total: Long
) : IEventDTO()
