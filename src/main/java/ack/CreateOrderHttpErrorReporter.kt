/*
 * Formats the PLATFORM_ERROR6 message in the English locale with the response's status code as the
 * argument, so a 500 answer passes 500, then logs it with the order key through
 * RequestLauncher.logPost.
 */
package ack

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response
import java.util.Locale

/**
 * HTTP 请求失败
 *
 * @param key 订单号
 * @param response HTTP 响应
 */
class CreateOrderHttpErrorReporter(private val key: String, private val response: Response) {
    suspend fun execute() {
        RequestLauncher.logPost(
            key,
            BillingCode.CODE_PLATFORM_ERROR6,
            String.format(
                Locale.ENGLISH,
                BillingCode.getMessageByCode(BillingCode.CODE_PLATFORM_ERROR6),
                response.code
            )
        )
    }
}
