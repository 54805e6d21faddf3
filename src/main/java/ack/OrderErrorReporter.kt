/*
 * Builds a platform-error message by putting the response's code into the CODE_PLATFORM_ERROR7
 * message template, then posts it with the order id through RequestLauncher.logPost.
 */
package ack

import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.bean.CreateOrderResponse
import java.util.Locale

class OrderErrorReporter(
    private val orderId: String,
    private val response: CreateOrderResponse
) {

    suspend fun report() {
        val code = response.code
        val format = BillingCode.getMessageByCode(BillingCode.CODE_PLATFORM_ERROR7)
        val message = String.format(Locale.ENGLISH, format, code)
        RequestLauncher.logPost(orderId, BillingCode.CODE_PLATFORM_ERROR7, message)
    }
}
