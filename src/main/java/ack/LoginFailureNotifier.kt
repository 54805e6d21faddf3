/*
 * Reports a failed login API result to the registered SDK listener with no result and a fixed
 * decrypted message.
 */
package ack

import com.evlaLin.mediation.sdk.bean.ApiResult
import kotlin.jvm.internal.Intrinsics
import sdk.core.CheckedStringHelper
import sdk.core.SdkManager

class LoginFailureNotifier(val failure: ApiResult.Failure) {
    fun notifyFailure() {
        val currentListener = SdkManager.sdkListener
        // When sdkListener is null, the call is skipped and nothing is reported.
        currentListener?.onSdkLogin(false, null, StringDecoder.StringDecryptor.decrypt("", ""))

        val tag = StringDecoder.StringDecryptor.decrypt("", "")
        Intrinsics.checkNotNullParameter(
            StringDecoder.StringDecryptor.decrypt("", "") + failure.exception.message,
            CheckedStringHelper.resolveCheckedText("", "", tag, "", ""),
        )
    }
}
