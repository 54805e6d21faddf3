/*
 * Joins a configured product kind with the ProductDetails returned for it. The getters pass
 * straight through to ProductDetails on every access, so nothing is copied. Both offer getters are
 * nullable, as ProductDetails returns them.
 */
package com.evlaLin.mediation.sdk.models

import com.android.billingclient.api.ProductDetails
import com.evlaLin.mediation.sdk.enums.SkuProductType

// A product of the config with the details Play gave for it.
class ProductInfo(val skuProductType: SkuProductType, val productDetails: ProductDetails) {
    val product: String get() = productDetails.productId
    val name: String get() = productDetails.name
    val oneTimePurchaseOfferDetails: ProductDetails.OneTimePurchaseOfferDetails? get() = productDetails.oneTimePurchaseOfferDetails
    val subscriptionOfferDetails: List<ProductDetails.SubscriptionOfferDetails>? get() = productDetails.subscriptionOfferDetails
}
