/* Stand-in for billing-ktx's coroutine extension, which no registry here serves: it hands on to the
   served Play billing library's own asynchronous query. */
@file:JvmName("BillingClientKotlinKt")

package com.android.billingclient.api

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Asks the store for the products' details, as the library answers its listener. */
suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    suspendCancellableCoroutine { continuation ->
        querySkuDetailsAsync(params) { result, details -> continuation.resume(SkuDetailsResult(result, details)) }
    }
