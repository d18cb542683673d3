/*
 * Holds a vendor id, call status and priced items under Gson JSON names.
 */
package com.allatra.payments.dto

import com.google.gson.annotations.SerializedName
import java.util.LinkedList

data class ProductInfoDTO(
    @SerializedName("venderId")
    val vendorId: Int,
    @SerializedName("Result")
    val result: CallStatus,
    @SerializedName("items")
    val items: MutableList<ItemDTO> = LinkedList()
)
