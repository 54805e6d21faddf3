/*
 * Acts as a four-argument callback (success, message, code, details) that handles the result and
 * always returns true. On success it asks the manager to launch the billing flow for the stored
 * product ID and records an analytics result event with error code 0. On failure it records the
 * event with the given code and details, then posts a PLATFORM_ERROR billing response to the main
 * looper.
 */
package app.billing

import app.analytics.ThinkingAnalyticsHelper

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.models.BillingResponse

internal class PurchaseCallbackHandler(
    private val manager: BillingManager,
    private val activity: Activity,
    private val productId: String,
) : (Boolean, String, Int, String) -> Boolean {
    override fun invoke(
        success: Boolean,
        message: String,
        code: Int,
        details: String,
    ): Boolean {
        handlePurchaseResult(code, message, details, success)
        return true
    }

    fun handlePurchaseResult(
        code: Int,
        message: String,
        details: String,
        success: Boolean,
    ) {
        if (success) {
            manager.launchBillingFlow(
                activity,
                productId,
            )
            ThinkingAnalyticsHelper.trackResultEvent(
                eventType = productId,
                result = false,
                isDecode = true,
                tag = message,
                errorCode = 0,
                errorMsg = "",
            )
            return
        }
        ThinkingAnalyticsHelper.trackResultEvent(
            eventType = productId,
            result = false,
            isDecode = false,
            tag = message,
            errorCode = code,
            errorMsg = details,
        )
        // The report is posted to the main looper, so the billing response is handled on the main
        // thread whichever thread invoked this callback.
        Handler(Looper.getMainLooper()).post {
            reportPlatformError(manager, details, code)
        }
    }

    companion object {
        fun reportPlatformError(
            manager: BillingManager,
            details: String,
            code: Int,
        ) {
            // With no listener on the manager, no response is built and the failure shows up only
            // in the analytics event.
            if (manager.listener != null) {
                BillingResponseHandler.handleBillingResponse(
                    manager,
                    BillingResponse(ErrorType.PLATFORM_ERROR, details, code)
                )
            }
        }
    }
}
