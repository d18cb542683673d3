/*
 * Payment backend contract where each call receives both the raw JSON and the parsed DTO, and
 * reports its result as a JSON string through the callback.
 */
package com.allatra.payments

import com.allatra.payments.dto.GetProductInfoDTO
import com.allatra.payments.dto.PurchaseDTO

interface PaymentSystem {

    fun getProductInfo(rawJson: String, dto: GetProductInfoDTO, callback: (String) -> Unit)

    fun purchase(rawJson: String, dto: PurchaseDTO, callback: (String) -> Unit)
}
