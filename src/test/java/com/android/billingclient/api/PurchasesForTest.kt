package com.android.billingclient.api

/** Tests only: puts purchases into the billing stand-in's store, which nothing else fills, and reads its last SKU. */
object PurchasesForTest {
    fun hold(skuType: String, purchase: Purchase) {
        BillingClient.heldPurchases.getOrPut(skuType) { ArrayList() }.add(purchase)
    }

    fun clear() {
        BillingClient.heldPurchases.clear()
        BillingClient.launchedSku = null
    }

    /** The SKU of the last purchase flow started. */
    val launchedSku: String? get() = BillingClient.launchedSku
}
