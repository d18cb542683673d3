/*
 * One purchase (vendor, order, item and integer amount) mapped by Gson, as a CallbackDTO.
 */
package com.allatra.payments.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class PurchaseDTO(
    @SerializedName("venderId")
    val vendorId: Int,
    @SerializedName("orderId")
    val orderId: String,
    @SerializedName("itemId")
    val itemId: String,
    @SerializedName("purchaseAmount")
    val purchaseAmount: Int
) : CallbackDTO()
