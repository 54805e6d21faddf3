/*
 * Reports a successful login to the SDK listener, if one is set, with the response's data and no
 * message.
 */
package ack

import com.evlaLin.mediation.sdk.bean.UserLoginApiResponse
import sdk.core.SdkManager

class LoginSuccessCallback(private val loginResponse: UserLoginApiResponse) {
    fun notifyLogin() {
        val sdkListener = SdkManager.sdkListener
        sdkListener?.onSdkLogin(true, loginResponse.data, null)
    }
}
