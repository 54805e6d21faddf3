/*
 * Passes the HTTP status of a response, a consume-error code and a message containing the
 * data-check result's code to a result callback through RequestLauncher.
 */
package ack

import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.bean.DataCheckResponse
import java.util.Locale
import okhttp3.Response

/**
 * 以 HTTP 状态码上报 130010 错误，消息中带上校验结果的 code
 */
class DataCheckErrorReporter(
    private val response:Response,
    private val callback:ResultCodeCallBack<String>,
    private val dataCheck: DataCheckResponse) {

    suspend fun report() {
        // The message template for the error code is filled with the data-check code using
        // Locale.ENGLISH, so the text does not change with the device locale.
        RequestLauncher.dispatchCallback(response.code, callback, BillingCode.CODE_CONSUME_ERROR10, String.format(Locale.ENGLISH,
            BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR10), dataCheck.code))
    }
}
