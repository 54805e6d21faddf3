/*
 * Passes the response's HTTP status, the caller's callback, CONSUME_ERROR6 and its message to
 * RequestLauncher.dispatchCallback.
 */
package ack

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

class ConsumeError6Reporter(private val response: Response, private val callback: ResultCodeCallBack<String>) {
    suspend fun report() {
        RequestLauncher.dispatchCallback(response.code, callback, BillingCode.CODE_CONSUME_ERROR6, BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR6))
    }
}
