/*
 * Gson-mapped payload for a spinner request: optional title and message, a cancellable flag, and
 * the cancel text and callback string. If the isCancellable key is missing, the flag stays false.
 */
package com.allatra.ui.dto.bridge

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class ShowSpinnerDTO(
  @SerializedName("title") val title: String?,
  @SerializedName("message") val message: String?,
  @SerializedName("isCancellable") val isCancellable: Boolean,
  @SerializedName("cancelText") val cancelText: String?,
  @SerializedName("cancelCallback") val cancelCallback: String?
) : CallbackDTO()
