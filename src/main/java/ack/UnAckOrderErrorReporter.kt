/*
 * Forwards a response's HTTP code and a decoded prefix plus the order message to
 * RequestLauncher.postToMain; a null orderResponse contributes the text "null".
 */
package ack

import codec.StringCodec
import com.evlaLin.mediation.sdk.bean.UnAckOrderResponse
import okhttp3.Response

class UnAckOrderErrorReporter(
    private val response: Response,
    private val orderResponse: UnAckOrderResponse?
) {
    suspend fun report() {
        val code = response.code
        val message = StringCodec.decode("", "") + orderResponse?.message
        RequestLauncher.postToMain(code, message)
    }
}
