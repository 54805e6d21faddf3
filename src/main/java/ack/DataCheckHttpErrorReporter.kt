/*
 * Formats the CONSUME_ERROR4 message in the English locale with the response's HTTP status as the
 * argument, then passes the status, callback, code and message to
 * RequestLauncher.dispatchCallback.
 */
package ack

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response
import java.util.Locale

class DataCheckHttpErrorReporter(
    private val response: Response,
    private val callback: ResultCodeCallBack<String>
) {
    suspend fun report() {
        val code = response.code
        val message = String.format(Locale.ENGLISH, BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR4), response.code)
        RequestLauncher.dispatchCallback(code, callback, BillingCode.CODE_CONSUME_ERROR4, message)
    }
}
