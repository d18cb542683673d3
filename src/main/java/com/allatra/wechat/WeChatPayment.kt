/*
 * Implements the payments interface for WeChat, with the companion object as the factory
 * registered under the name "WeChat". purchase parses the raw JSON into WeChat pay fields and
 * hands them to WeChatPaymentAPI. When the result is reported, it maps the error code to a
 * CallStatus and returns a JSON PurchaseResultDTO through the caller's callback. Product lookup is
 * not supported and always answers with a failure status.
 */
package com.allatra.wechat

import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.payments.PaymentFactory
import com.allatra.payments.PaymentSystem
import com.allatra.payments.dto.CallStatus
import com.allatra.payments.dto.GetProductInfoDTO
import com.allatra.payments.dto.ProductInfoDTO
import com.allatra.payments.dto.PurchaseDTO
import com.allatra.payments.dto.PurchaseResultDTO
import com.allatra.wechat.dto.WeChatPayDTO
import com.allatra.wechat.dto.WeChatResultDTO
import com.tencent.mm.opensdk.modelbase.BaseResp

class WeChatPayment : PaymentSystem {

    companion object : PaymentFactory {
        override val name = "WeChat"
        override fun create(): PaymentSystem {
            return WeChatPayment()
        }
    }

    override fun getProductInfo(rawJson: String, dto: GetProductInfoDTO, callback: (String) -> Unit) {
        Assertions.fail("WeChat.getProductInfo() should not be called!")
        // Still answers with a Fail result for the requested vendorId, so the caller's callback
        // fires even here.
        StorageUtils.toJson(ProductInfoDTO(dto.vendorId, CallStatus.Fail)).let(callback)
    }

    override fun purchase(rawJson: String, dto: PurchaseDTO, callback: (String) -> Unit) {
        // The WeChat-specific fields come from rawJson, while the order id comes from the already
        // parsed dto.
        val payDTO = StorageUtils.fromJson(rawJson, WeChatPayDTO::class.java)
        WeChatPaymentAPI
                .pay(payDTO) { resultDTO ->
                    StorageUtils.toJson(PurchaseResultDTO(
                            resultDTO.status,
                            dto.orderId,
                            payDTO.packageValue,
                            payDTO.purchaseAmount,
                            payDTO.prepayId
                    )).let(callback)
                }
    }

    /**
     * Maps SDK error codes: ERR_OK to Success, ERR_USER_CANCEL to Cancelled, and every other code,
     * ERR_COMM included, to Fail.
     */
    private val WeChatResultDTO.status: CallStatus
        get() = when (errorCode) {
            BaseResp.ErrCode.ERR_OK -> CallStatus.Success
            BaseResp.ErrCode.ERR_USER_CANCEL -> CallStatus.Cancelled
            BaseResp.ErrCode.ERR_COMM -> CallStatus.Fail
            else -> CallStatus.Fail
        }
}
