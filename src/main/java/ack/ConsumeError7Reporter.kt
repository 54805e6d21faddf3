/*
 * Works the same way as the other consume reporters: the response's HTTP status, the given
 * callback, CONSUME_ERROR7 and the message looked up for that code go to
 * RequestLauncher.dispatchCallback.
 */
package ack

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

/**
 * 数据验证失败（ HTTP 状态码）
 *
 * @param response 响应
 * @param callback 回调函数
 */
class ConsumeError7Reporter(
    private val response: Response,
    private val callback: ResultCodeCallBack<String>
) {
    suspend fun report() {
        RequestLauncher.dispatchCallback(
            response.code,
            callback,
            BillingCode.CODE_CONSUME_ERROR7,
            BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR7)
        )
    }
}
