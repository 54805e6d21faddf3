/*
 * Tracks the Play Billing connection for the BillingManager. A disconnect or any non-OK setup
 * result clears setupFinished and asks the manager to schedule a reconnect. An OK result sets
 * setupFinished and then queries product details for each non-empty product list, in-app before
 * subscriptions.
 */
package app.billing

import StringDecoder.StringDecryptor

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryProductDetailsParams

internal class BillingSetupListener(
    private val manager: BillingManager,
    private val inAppProducts: ArrayList<QueryProductDetailsParams.Product>,
    private val subscriptionProducts: ArrayList<QueryProductDetailsParams.Product>,
) : BillingClientStateListener {
    override fun onBillingServiceDisconnected() {
        manager.setupFinished = false
        manager.logDebug(StringDecryptor.decrypt("", ""))
        manager.scheduleReconnect()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // The flag is cleared first, so the manager treats the client as not ready on every
        // failing path; only the OK path sets it back to true.
        manager.setupFinished = false
        val responseCode = billingResult.responseCode
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            if (responseCode != BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                manager.logDebug(StringDecryptor.decrypt("", ""))
                manager.scheduleReconnect()
                return
            }
            manager.logDebug(StringDecryptor.decrypt("", ""))
            manager.scheduleReconnect()
            return
        }
        manager.setupFinished = true
        manager.logDebug(StringDecryptor.decrypt("", ""))
        // An empty list is skipped, so queryProductDetails is only called for lists that hold at
        // least one product.
        if (inAppProducts.isNotEmpty()) {
            manager.queryProductDetails(StringDecryptor.decrypt("", ""), inAppProducts)
        }
        if (subscriptionProducts.isNotEmpty()) {
            manager.queryProductDetails(StringDecryptor.decrypt("", ""), subscriptionProducts)
        }
    }
}
