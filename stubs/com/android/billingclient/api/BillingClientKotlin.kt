/* Stand-in for Play billing (the store, which no registry here serves): only the members the project calls.
   There is no store, so billing is unavailable: no product is found and nothing can be bought. */
@file:JvmName("BillingClientKotlinKt")

package com.android.billingclient.api

/** Asks the store for the products' details; without a store, billing is unavailable. */
suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    SkuDetailsResult(BillingResult(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE), null)
