/*
 * Adapts a four-argument purchase callback into the billing flow, routing each call by its success
 * flag. Unless the product type is COMBINED, a result event is tracked first. Success then hands
 * the purchase to BillingManager.handlePurchase. Failure posts a PLATFORM_ERROR response to
 * BillingResponseHandler on the main thread.
 */
package app.billing

import StringDecoder.StringDecryptor
import app.analytics.ThinkingAnalyticsHelper
import android.os.Handler
import android.os.Looper
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.models.BillingResponse
import com.evlaLin.mediation.sdk.models.PurchaseInfo

class PurchaseResultHandler(
    val productType: ProductType,
    val purchaseInfo: PurchaseInfo,
    val callback: BillingManager
) : (Boolean, String?, Int, String) -> Boolean {

    companion object {
        /**
         * The error response is built only when the manager has a listener. Otherwise the failure
         * ends here, with no toast, SDK listener call or dialog dismissal.
         */
        private fun notifyPlatformError(manager: BillingManager, code: Int) {
            if (manager.listener != null) {
                val response = BillingResponse(
                    ErrorType.PLATFORM_ERROR,
                    StringDecryptor.decrypt("", ""),
                    code
                )
                BillingResponseHandler.handleBillingResponse(manager, response)
            }
        }
    }

    private fun onPurchaseResult(
        responseCode: Int,
        message: String?,
        productId: String,
        isSuccess: Boolean
    ) {
        if (isSuccess) {
            // COMBINED products skip this result event, and handlePurchase receives false as its
            // third argument for them.
            if (productType != ProductType.COMBINED) {
                ThinkingAnalyticsHelper.trackResultEvent(
                    purchaseInfo.product,
                    true,
                    true,
                    message.orEmpty(),
                    0,
                    ""
                )
            }
            BillingManager.tag
            callback.handlePurchase(purchaseInfo, message, productType != ProductType.COMBINED)
        } else {
            if (productType != ProductType.COMBINED) {
                ThinkingAnalyticsHelper.trackResultEvent(
                    purchaseInfo.product,
                    false,
                    false,
                    message.orEmpty(),
                    responseCode,
                    productId
                )
            }
            BillingManager.tag
            // Posting to the main looper lets BillingResponseHandler show its toast and call
            // listeners on the UI thread, even when this result arrives on another thread.
            val handler = Handler(Looper.getMainLooper())
            val callbackRef = callback
            handler.post { notifyPlatformError(callbackRef, responseCode) }
        }
    }

    /**
     * The argument order differs from onPurchaseResult, where the code comes first and the success
     * flag last. The method always returns true, whatever the outcome.
     */
    override fun invoke(
        success: Boolean,
        message: String?,
        code: Int,
        productId: String
    ): Boolean {
        onPurchaseResult(code, message, productId, success)
        return true
    }
}
