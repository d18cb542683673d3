/*
 * One item's id and price, with the price kept as text.
 */
package com.allatra.payments.dto

import com.google.gson.annotations.SerializedName

data class ItemDTO(
    @SerializedName("id")
    val itemId: String,
    @SerializedName("price")
    val price: String
)
