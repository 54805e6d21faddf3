/*
 * Fetches the reporting configuration from the server in up to two POST attempts, run on the IO
 * dispatcher. On success it stores the configuration in EventReporter.config and starts a locked
 * flush on EventReporter.scope. A missing app id ends the function at once, with no retry. A
 * failed result, a code other than 200 or any exception waits and tries again, and the final
 * failure is logged once both attempts are used up.
 */
package app.report

import ack.AppConfigHolder
import ack.JsonPostRequest
import app.analytics.DebugLog
import app.util.StringDecoder
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.EventInitVo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 从服务端获取配置信息(最多请求2次)
suspend fun fetchReportConfig() {
    val maxRetry = 2

    // The wait after attempt index 0 is 1 s and after index 1 is 2 s. The second wait also comes
    // after the last attempt, so a total failure takes about 3 s before the final log.
    repeat(maxRetry) { index ->
        try {
            // 检查 appId
            val appId = AppConfigHolder.getSdkAppId()
            if (appId.isNullOrBlank()) {
                DebugLog.logError(StringDecoder.decrypt("", ""), StringDecoder.decrypt("", ""))
                return
            }

            val paramMap = mutableMapOf(StringDecoder.decrypt("", "") to appId)
            val requestUrl = StringDecoder.decrypt("", "")

            // 执行网络请求（在 IO 线程上执行）
            val result = withContext(Dispatchers.IO) {
                JsonPostRequest(paramMap, requestUrl, EventInitVo::class.java).execute()
            }

            // 检查响应结果
            if (result is ApiResult.Success && result.data.code == 200) {
                // 更新全局配置
                EventReporter.config = result.data.data.reportConfig
                DebugLog.logDebug(StringDecoder.decrypt("", ""), StringDecoder.decrypt("", "") + result.data)
                // The flush starts only once a configuration is stored. It runs on the reporter's
                // own scope, so this function returns without waiting for it.
                EventReporter.scope.launch { lockedFlushTask() }
                return
            } else {
                DebugLog.logError(StringDecoder.decrypt("", ""), StringDecoder.decrypt("", ""))
            }
        } catch (e: Exception) {
            DebugLog.logError(StringDecoder.decrypt("", ""), StringDecoder.decrypt("", ""))
        }

        // 等待一会儿再重试
        val delayTime = (index + 1) * 1000L // 1秒, 2秒...
        delay(delayTime)
    }

    // 打印最终失败信息
    DebugLog.logError(
        StringDecoder.decrypt("", ""),
        StringDecoder.decrypt("", "") + maxRetry + StringDecoder.decrypt("", "")
    )
}
