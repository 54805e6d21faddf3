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
        val format = BillingCode.getMessageByCode(220007)
        val message = String.format(Locale.ENGLISH, format, code)
        RequestLauncher.logPost(orderId, 220007, message)
    }
}
