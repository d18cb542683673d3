/*
 * Vendor and item ids, read and written by Gson as JSON venderId and items.
 */
package com.allatra.payments.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class GetProductInfoDTO(
    @SerializedName("venderId")
    val vendorId: Int,
    @SerializedName("items")
    val items: List<String>?
) : CallbackDTO()
