/*
 * Connects to Google Play Billing for in-app products and answers each request with a JSON string
 * through a callback. The client connects on construction. Each request waits for a connection
 * listener and then runs in a background coroutine. Product queries add the returned details to a
 * shared cache, and a purchase can start only for an item already in that cache. The pending
 * request and its callback are held in fields until Play reports the result to onPurchasesUpdated.
 * A second purchase started before that report replaces the first's request and callback.
 */
package com.allatra.googleplay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.querySkuDetails
import com.allatra.commons.appContext
import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.valueobserver.OnlyTrueValueObserver
import com.allatra.lifecycle.LifeCycleMonitor
import com.allatra.payments.PaymentFactory
import com.allatra.payments.PaymentSystem
import com.allatra.payments.dto.CallStatus
import com.allatra.payments.dto.GetProductInfoDTO
import com.allatra.payments.dto.ItemDTO
import com.allatra.payments.dto.ProductInfoDTO
import com.allatra.payments.dto.PurchaseDTO
import com.allatra.payments.dto.PurchaseResultDTO
import com.allatra.commons.engine.defaultExceptionHandler
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rx.functions.Action1
import timber.log.Timber

class GooglePlayPayment : PaymentSystem, PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Built with this instance as the purchases listener, so every purchase result arrives at
     * onPurchasesUpdated.
     */
    val client = BillingClient.newBuilder(appContext)
            .enablePendingPurchases()
            .setListener(this)
            .build()

    private val observer = OnlyTrueValueObserver()

    /**
     * Filled only by successful getProductInfo calls and never cleared, so a sku fetched twice
     * appears twice; purchase takes the first match.
     */
    val skuDetails = LinkedList<SkuDetails>()

    /**
     * Non-null only while a purchase is pending; onPurchasesUpdated reads it to fill the result.
     */
    private var purchaseDTO: PurchaseDTO? = null

    private var purchaseCallback: (String) -> Unit = {}

    companion object : PaymentFactory {
        override val name = "GooglePlay"

        /**
         * Each call makes a new instance, which opens its own billing connection.
         */
        override fun create(): PaymentSystem {
            return GooglePlayPayment()
        }
    }

    init {
        establishConnection()
    }

    override fun getProductInfo(rawJson: String, dto: GetProductInfoDTO, callback: (String) -> Unit) {
        doOnlyWhenConnected(rawJson) {
            val params = SkuDetailsParams.newBuilder()
                    .setSkusList(dto.items ?: emptyList())
                    .setType(BillingClient.SkuType.INAPP)
                    .build()
            val result = client.querySkuDetails(params)
            // The status comes from the response code, for example USER_CANCELED gives Cancelled
            // and any code other than OK gives Fail; items stay empty unless the query returned
            // details.
            val resDto = ProductInfoDTO(dto.vendorId, result.billingResult.responseCodeToCallStatus())
            if (result.billingResult.responseCode == BillingResponseCode.OK && !result.skuDetailsList.isNullOrEmpty()) {
                val details = result.skuDetailsList!!
                skuDetails.addAll(details)
                details.forEach { resDto.items.add(ItemDTO(it.sku, it.price)) }
                callback(StorageUtils.toJson(resDto))
            } else {
                callback(StorageUtils.toJson(resDto))
            }
        }
    }

    override fun purchase(rawJson: String, dto: PurchaseDTO, callback: (String) -> Unit) {
        doOnlyWhenConnected(rawJson) {
            // Only details cached by an earlier getProductInfo on this instance can be bought;
            // otherwise the caller gets Fail without a billing flow.
            val details = skuDetails.find { it.sku == dto.itemId }
            if (details == null) {
                callback(StorageUtils.toJson(PurchaseResultDTO(
                        CallStatus.Fail,
                        dto.orderId,
                        dto.itemId,
                        dto.purchaseAmount
                )))
            } else {
                // Stored before launching so that onPurchasesUpdated can find the request and
                // callback when the flow reports back.
                purchaseDTO = dto
                purchaseCallback = callback
                val activity = LifeCycleMonitor.getCurrentActivity()
                val params = BillingFlowParams.newBuilder().setSkuDetails(details).build()
                val result = client.launchBillingFlow(activity, params)

                // If the launch is refused, the pending request is cleared and the caller is
                // answered at once, so a later update is ignored.
                if (result.responseCode != BillingResponseCode.OK) {
                    purchaseDTO = null
                    callback(StorageUtils.toJson(PurchaseResultDTO(
                            CallStatus.Fail,
                            dto.orderId,
                            dto.itemId,
                            dto.purchaseAmount
                    )))
                }
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // The orderId, itemId and amount come from the stored request, not from the Purchase
        // objects; an update with no purchase pending answers nobody.
        val request = purchaseDTO ?: return
        val dto = PurchaseResultDTO(
                billingResult.responseCodeToCallStatus(),
                request.orderId,
                request.itemId,
                request.purchaseAmount
        )

        // Only the first purchase's token is reported, and only when the response is OK.
        if (billingResult.responseCode == BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
            dto.token = purchases[0].purchaseToken
        }

        purchaseCallback(StorageUtils.toJson(dto))
        // Reset after answering so that a later update cannot call the same callback again.
        purchaseCallback = {}
        purchaseDTO = null
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Timber.d("GooglePlay connection established.")
        // Set whatever the result code was, which releases the waiting requests.
        observer.value = true
    }

    override fun onBillingServiceDisconnected() {
        Timber.d("GooglePlay connection lost. Try to reconnect.")
        observer.value = false
        // Reconnects at once; requests made while disconnected keep waiting on the observer.
        establishConnection()
    }

    private fun establishConnection() {
        client.startConnection(this)
    }

    private fun doOnlyWhenConnected(rawJson: String, job: suspend () -> Unit) {
        observer.addListener(object : Action1<Boolean> {
            override fun call(connected: Boolean) {
                // Runs once, on the first connection; a reconnection does not replay it.
                observer.removeListener(this)
                // The work runs in a coroutine on Dispatchers.IO because querySkuDetails is a
                // suspend call; a failure answers the caller as the bridge does.
                GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
                    job()
                }
            }
        })
    }

    /**
     * Only OK and USER_CANCELED have their own statuses; every other code maps to Fail.
     */
    internal fun BillingResult.responseCodeToCallStatus() = when (responseCode) {
        BillingResponseCode.OK -> CallStatus.Success
        BillingResponseCode.USER_CANCELED -> CallStatus.Cancelled
        else -> CallStatus.Fail
    }

}
