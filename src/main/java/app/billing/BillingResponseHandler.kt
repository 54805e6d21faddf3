/*
 * Turns a failed billing response into user and analytics feedback. Every response is logged
 * first. Any error type other than BILLING_ERROR then goes further: it tracks an analytics event
 * keyed by PurchaseReporter's last product id, shows a short toast, reports the failure to the SDK
 * listener and schedules the dialog to be dismissed.
 */
package app.billing

import StringDecoder.StringDecryptor
import sdk.core.ParamChecks
import sdk.core.SdkManager
import app.analytics.DebugLog
import app.analytics.ThinkingAnalyticsHelper
import android.text.TextUtils
import android.widget.Toast
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.models.BillingResponse
import org.json.JSONException
import org.json.JSONObject

object BillingResponseHandler {

    @JvmStatic
    fun handleBillingResponse(manager: BillingManager, response: BillingResponse) {
        DebugLog.logDebug(
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt(
                "",
                ""
            ) + response.getErrorType() + StringDecryptor.decrypt(
                "",
                ""
            ) + response.getResponseCode() + StringDecryptor.decrypt(
                "",
                ""
            ) + response.getDebugMessage()
        )
        // A BILLING_ERROR response stops here after logging. Every other type, such as the
        // PLATFORM_ERROR built by PurchaseResultHandler, runs the whole failure path.
        if (ErrorType.BILLING_ERROR != response.getErrorType()) {
            val productId = PurchaseReporter.lastProductId
            // With no recorded product id the analytics event is skipped, but the toast, listener
            // and dismiss steps below still run.
            if (productId != null) {
                val errorTypeName = response.getErrorType().toString()
                val responseCode = response.getResponseCode()
                val debugMessage = response.getDebugMessage()
                ParamChecks.checkNotNullArgs(
                    productId,
                    StringDecryptor.decrypt("", ""),
                    "",
                    "",
                    errorTypeName
                )
                val eventProps = JSONObject()
                // A JSONException is only printed, and the event is still tracked with whatever
                // properties were put before it.
                try {
                    eventProps.put(StringDecryptor.decrypt("", ""), productId)
                    eventProps.put(StringDecryptor.decrypt("", ""), errorTypeName)
                    eventProps.put(StringDecryptor.decrypt("", ""), responseCode)
                    eventProps.put(StringDecryptor.decrypt("", ""), debugMessage)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val sdk = ThinkingAnalyticsHelper.getSdk()
                // When the analytics SDK is null, nothing is tracked and no error is raised.
                sdk?.track(StringDecryptor.decrypt("", ""), eventProps)
            }
            // A response with CODE_CONSUME_ERROR9 shows no toast, though the listener and dismiss
            // steps still follow.
            if (response.getResponseCode() != BillingCode.CODE_CONSUME_ERROR9) {
                // The debug message is preferred as the toast text, and the error type name is
                // used when the message is null or empty. A blank text shows no toast at all.
                if (TextUtils.isEmpty(response.getDebugMessage())) {
                    val msg = response.getErrorType().toString()
                    if (!msg.isBlank()) {
                        Toast.makeText(SdkManager.getApplication(), msg, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val debugMsg = response.getDebugMessage()
                    if (!debugMsg.isBlank()) {
                        Toast.makeText(SdkManager.getApplication(), debugMsg, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
            val sdkListener = SdkManager.sdkListener
            if (sdkListener != null) {
                // Unlike the analytics event, the listener is called even without a product id and
                // receives an empty string in its place.
                val productId = PurchaseReporter.lastProductId ?: ""
                val responseCode = response.getResponseCode()
                val errorTypeName = response.getErrorType().toString()
                val debugMessage = response.getDebugMessage()
                sdkListener.onPurchaseFail(productId, responseCode, errorTypeName, debugMessage)
            }
            // This runs for every non-BILLING_ERROR response, whether or not a listener is set.
            SdkManager.scheduleDismissDialog()
        }
    }
}
