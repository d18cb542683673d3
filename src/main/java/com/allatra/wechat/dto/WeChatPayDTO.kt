/*
 * Holds payment parameters that Gson reads by their JSON names: "venderId" fills vendorId and
 * "itemId" fills packageValue. Only timeStamp may be null.
 */
package com.allatra.wechat.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class WeChatPayDTO(
    @SerializedName("venderId") val vendorId: Int,
    @SerializedName("purchaseAmount") val purchaseAmount: Int,
    @SerializedName("partnerId") val partnerId: String,
    @SerializedName("prepayId") val prepayId: String,
    @SerializedName("itemId") val packageValue: String,
    @SerializedName("nonceStr") val nonceStr: String,
    @SerializedName("timeStamp") val timeStamp: String?,
    @SerializedName("sign") val sign: String
) : CallbackDTO()
