/*
 * Formats the PLATFORM_ERROR3 message in the English locale with the IOException's message as the
 * argument, then logs it with the order key through RequestLauncher.logPost, because a network
 * failure leaves no HTTP status to report.
 */
package ack

import com.evlaLin.mediation.sdk.bean.BillingCode
import java.io.IOException
import java.util.Locale

/**
 * [网络请求失败]
 *
 * @param key 订单号
 * @param exception IOException 异常
 */
class CreateOrderIoErrorReporter(
    private val key: String,
    private val exception: IOException,
) {
    suspend fun execute() {
        RequestLauncher.logPost(
            key,
            BillingCode.CODE_PLATFORM_ERROR3,
            String.format(
                Locale.ENGLISH,
                BillingCode.getMessageByCode(BillingCode.CODE_PLATFORM_ERROR3),
                exception.message
            )
        )
    }
}
