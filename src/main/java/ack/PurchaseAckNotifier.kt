/*
 * Reports a failed purchase acknowledgement and its message to the SDK listener, if one is set.
 */
package ack

import sdk.core.SdkManager

class PurchaseAckNotifier(private val responseCode: Int, private val message: String) {
    fun notifyListener() {
        val application = SdkManager.application
        SdkManager.sdkListener?.onAckPurchaseCallBack(isSuccess = false, errorMsg = message)
    }
}
