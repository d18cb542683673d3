/*
 * Gson-mapped payload for a message request; both title and message may be null.
 */
package com.allatra.ui.dto.bridge

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class DisplayMessageDTO(
  @SerializedName("title") val title: String?,
  @SerializedName("message") val message: String?
) : CallbackDTO()
