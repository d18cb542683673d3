/*
 * Exposes payment calls to JavaScript in a WebView. Each entry point logs the raw JSON and parses
 * it into a DTO on an IO coroutine. It then picks the payment system for the DTO's vendorId
 * through PaymentsCore and passes that system's JSON result to EngineCore.invokeCallback together
 * with the same DTO.
 */
package com.allatra.payments

import android.webkit.JavascriptInterface

import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.payments.dto.GetProductInfoDTO
import com.allatra.payments.dto.PurchaseDTO

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

object PaymentsBridge : Bridge {

    override fun name() = "PaymentsBridge"

    @JavascriptInterface
    fun getProductInfo(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")

        val dto = CommonJSONParser.fromJson(rawJson, GetProductInfoDTO::class.java)
        // The result may arrive on whatever thread the payment system uses. invokeCallback
        // receives the original DTO alongside the result JSON.
        PaymentsCore.get(dto.vendorId).getProductInfo(rawJson, dto) { json -> EngineCore.invokeCallback(dto, json) }
    }

    @JavascriptInterface
    fun purchase(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")

        val dto = CommonJSONParser.fromJson(rawJson, PurchaseDTO::class.java)
        PaymentsCore.get(dto.vendorId).purchase(rawJson, dto) { json -> EngineCore.invokeCallback(dto, json) }
    }
}
