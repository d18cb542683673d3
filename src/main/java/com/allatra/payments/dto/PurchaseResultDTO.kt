/*
 * Purchase outcome with its order, item and amount, plus an optional token, as an ErrorDTO.
 */
package com.allatra.payments.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.ErrorDTO

data class PurchaseResultDTO(
    @SerializedName("Result")
    val result: CallStatus,
    @SerializedName("orderId")
    val orderId: String,
    @SerializedName("itemId")
    val itemId: String,
    @SerializedName("purchaseAmount")
    val purchaseAmount: Int,
    @SerializedName("token")
    var token: String? = null
) : ErrorDTO()
