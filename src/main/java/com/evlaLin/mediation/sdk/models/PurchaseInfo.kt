/*
 * Joins a Purchase to the ProductInfo it was made for. The product kind and id come from the
 * ProductInfo, and the other values come from the Purchase on every access. A null order id
 * becomes an empty string.
 */
package com.evlaLin.mediation.sdk.models

import com.android.billingclient.api.Purchase
import com.evlaLin.mediation.sdk.enums.SkuProductType

// A Play purchase of one of the config's products.
class PurchaseInfo(val productInfo: ProductInfo, val purchase: Purchase) {
    val skuProductType: SkuProductType get() = productInfo.skuProductType
    val product: String get() = productInfo.product
    val orderId: String get() = purchase.orderId ?: ""
    val purchaseToken: String get() = purchase.purchaseToken
    val originalJson: String get() = purchase.originalJson
    val signature: String get() = purchase.signature
    val quantity: Int get() = purchase.quantity
}
