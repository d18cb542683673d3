/*
 * Gson-mapped payload holding one ViewData, read from the JSON key "data".
 */
package com.allatra.ui.dto.bridge

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.ui.views.view.ViewData

data class SetupRootDTO(
  @SerializedName("data") val data: ViewData
) : CallbackDTO()
