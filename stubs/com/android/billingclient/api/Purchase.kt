// Stand-in for the Google Play Billing Library (not the real library): a purchase made through the stand-in.
package com.android.billingclient.api

import org.json.JSONArray
import org.json.JSONObject

class Purchase(
    val products: List<String>,
    val purchaseToken: String,
    val orderId: String?,
    val quantity: Int = 1,
    val purchaseState: Int = PurchaseState.PURCHASED,
    val signature: String = "",
) {
    val originalJson: String
        get() = JSONObject()
            .put("orderId", orderId)
            .put("productIds", JSONArray(products))
            .put("purchaseToken", purchaseToken)
            .put("quantity", quantity)
            .toString()

    object PurchaseState {
        const val PURCHASED = 1
    }
}
