/*
 * Gson-mapped payload for a confirmation request with a title, a message and three optional
 * buttons, each pairing a name with a callback string. Every field is nullable, so absent keys
 * stay null.
 */
package com.allatra.ui.dto.bridge

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class DisplayConfirmationDTO(
  @SerializedName("title") val title: String?,
  @SerializedName("message") val message: String?,
  @SerializedName("button1_name") val button1_name: String?,
  @SerializedName("button1_callback") val button1_callback: String?,
  @SerializedName("button2_name") val button2_name: String?,
  @SerializedName("button2_callback") val button2_callback: String?,
  @SerializedName("button3_name") val button3_name: String?,
  @SerializedName("button3_callback") val button3_callback: String?
) : CallbackDTO()
