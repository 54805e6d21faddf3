/*
 * Reports a failed login to the SDK listener, if one is set, with no data and the response's
 * message, then resolves a failure text through CheckedStringHelper.
 */
package ack

import com.evlaLin.mediation.sdk.bean.UserLoginApiResponse
import sdk.core.CheckedStringHelper
import sdk.core.SdkManager

class LoginFailureCallback(private val response: UserLoginApiResponse) {
    fun notifyFailure() {
        SdkManager.sdkListener?.onSdkLogin(false, null, response.message)
        val failText = StringDecoder.StringDecryptor.decrypt("", "")
        val failMsg = CheckedStringHelper.resolveCheckedText(
            "",
            "",
            failText,
            "",
            ""
        )
    }
}
