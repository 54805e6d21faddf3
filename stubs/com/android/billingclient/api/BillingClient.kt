// Stand-in for the Google Play Billing Library (not the real library): a plain client with only the
// members the SDK calls. It connects at once, answers product and purchase queries from what it holds
// (`products`, `purchases`), and a purchase flow ends unpaid (USER_CANCELED) unless a test sets
// `allowPurchases`; then it ends paid with a new purchase, which it keeps.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class BillingClient private constructor(private val purchasesUpdatedListener: PurchasesUpdatedListener?) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var connected = false

    val isReady: Boolean get() = connected

    fun startConnection(listener: BillingClientStateListener) {
        connected = true
        mainHandler.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun endConnection() {
        connected = false
    }

    fun isFeatureSupported(feature: String): BillingResult =
        BillingResult(if (connected) BillingResponseCode.OK else BillingResponseCode.SERVICE_DISCONNECTED)

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val ids = params.productList.map { it.productId }
        val found = products.filter { it.productId in ids }
        mainHandler.post { listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), found) }
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val ids = products.filter { it.productType == params.productType }.map { it.productId }
        val found = purchases.filter { purchase -> purchase.products.any { it in ids } }
        mainHandler.post { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), found) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!connected) return BillingResult(BillingResponseCode.SERVICE_DISCONNECTED)
        val details = params.productDetailsParamsList[0].productDetails
        if (allowPurchases) {
            val purchase = Purchase(listOf(details.productId), UUID.randomUUID().toString(), UUID.randomUUID().toString())
            purchases.add(purchase)
            mainHandler.post {
                purchasesUpdatedListener?.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase))
            }
        } else {
            mainHandler.post {
                purchasesUpdatedListener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
            }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder {
            this.listener = listener
            return this
        }

        fun build(): BillingClient = BillingClient(listener)
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object FeatureType {
        const val SUBSCRIPTIONS = "subscriptions"
    }

    object BillingResponseCode {
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ITEM_ALREADY_OWNED = 7
        const val NETWORK_ERROR = 12
    }

    companion object {
        // What the stand-in sells; a test or host puts products here before the SDK starts.
        @JvmField
        val products = ArrayList<ProductDetails>()

        // What has been bought (kept across flows, answered by queryPurchasesAsync).
        @JvmField
        val purchases = ArrayList<Purchase>()

        // Only tests set this: while it is true a purchase flow ends paid instead of USER_CANCELED.
        @JvmField
        var allowPurchases = false

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()
    }
}
