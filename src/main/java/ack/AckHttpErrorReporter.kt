/*
 * For a failed acknowledgement answer of the given order, passes the response's HTTP status,
 * ACK_ERROR6 and its message to RequestLauncher.notifyWithLog.
 */
package ack

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

/**
 * 以响应码通知计费错误
 */
class AckHttpErrorReporter(
    private val orderId: String,
    private val response: Response
) {
    suspend fun report() {
        RequestLauncher.notifyWithLog(
            response.code,
            BillingCode.getMessageByCode(BillingCode.CODE_PROPS_ACK_ERROR6),
            BillingCode.CODE_PROPS_ACK_ERROR6,
            orderId
        )
    }


}
