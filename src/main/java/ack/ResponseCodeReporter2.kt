package ack

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

/**
 * 数据验证失败（ HTTP 状态码）
 *
 * @param response 响应
 * @param callback 回调函数
 */
class ResponseCodeReporter2(
    private val response: Response,
    private val callback: ResultCodeCallBack<String>
) {
    suspend fun execute() {
        RequestLauncher.dispatchCallback(
            response.code,
            callback,
            130007,
            BillingCode.getMessageByCode(130007)
        )
    }
}
