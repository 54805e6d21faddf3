/*
 * Reports a login error to the registered SDK listener as a failed login with no result, using a
 * message built from the exception's message.
 */
package ack

import kotlin.jvm.internal.Intrinsics
import sdk.core.CheckedStringHelper
import sdk.core.SdkManager

class LoginExceptionNotifier(val exception: Exception) {
    fun notifyException() {
        // 通过SDK管理器获取应用上下文和监听器
        val app = SdkManager.application
        val currentListener = SdkManager.sdkListener
        // When no listener is registered, nothing is reported.
        currentListener?.onSdkLogin(false, null, StringDecoder.StringDecryptor.decrypt("", "") + exception.message)

        val tag = StringDecoder.StringDecryptor.decrypt("", "")
        Intrinsics.checkNotNullParameter(
            StringDecoder.StringDecryptor.decrypt("", "") + exception.message,
            CheckedStringHelper.resolveCheckedText("", "", tag, "", ""),
        )
    }
}
