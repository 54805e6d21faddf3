/*
 * Starts one product's purchase by looking up its type code and launching the request with a
 * callback handler built from the billing manager and activity.
 */
package app.billing

import ack.RequestLauncher
import android.app.Activity

class PurchaseReportTask(private val productId: String, private val callback: BillingManager, private val activity: Activity) {
    suspend fun run() {
        val isInitialized = PurchaseReporter.initialized
        // Products missing from productInfos get type 1.
        val purchaseType = PurchaseReporter.getProductType(productId)
        val purchaseCallback = PurchaseCallbackHandler(callback, activity, productId)
        RequestLauncher.launchPurchase(purchaseCallback, productId, purchaseType)
    }
}
