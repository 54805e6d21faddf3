/*
 * Passes the HTTP status of the response, the callback, CONSUME_ERROR9 and its looked-up message
 * to RequestLauncher.dispatchCallback.
 */
package ack

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

/**
 * 以 HTTP 状态码上报 130009 错误
 */
class ConsumeError9Reporter(private val response:Response,private val callback:ResultCodeCallBack<String>) {

    suspend fun report() {
        RequestLauncher.dispatchCallback(response.code, callback, BillingCode.CODE_CONSUME_ERROR9, BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR9))
    }
}
