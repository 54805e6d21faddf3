/*
 * Fetches the ad strategy list for the configured app key and this loader's uuid, making up to
 * three attempts with a growing pause between them. A successful sync within the last 30 minutes
 * skips the network call and counts as success. On a good response the list is serialized with
 * Moshi and stored, AdStrategyManager.syncStrategies runs, and isReady is set.
 * AdStrategyManager.isLoading is cleared after the loop whatever the outcome.
 */
package ack

import com.squareup.moshi.Types
import com.evlaLin.mediation.sdk.bean.AdStrategyConfig
import com.evlaLin.mediation.sdk.bean.ApiResult
import app.analytics.MmkvStore
import app.analytics.DebugLog.TAG
import app.analytics.DebugLog.logDebug
import app.analytics.DebugLog.logError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import strings.StringDecoder

class AdStrategyLoader(private val uuid: String) {

    suspend fun load() {
        var retryCount = 0
        val maxRetries = 3
        var success = false

        // The loop ends after the third attempt or as soon as success is set, whichever comes
        // first.
        while (retryCount < maxRetries && !success) {
            retryCount++
            try {
                val appKey = AppConfigHolder.getSdkAppId()
                if (appKey.isNullOrBlank()) {
                    logError(TAG, StringDecoder.decode("", ""))
                    // A blank app key stops all attempts at once, with no retry; success stays
                    // false, so the final error log still runs.
                    break
                }

                // 检查是否在缓存有效期内
                val currentTimestamp = System.currentTimeMillis()
                // 1800000 ms is 30 minutes. This path sets success but not isReady, and it does
                // not call syncStrategies.
                if (currentTimestamp - AdStrategyManager.lastSyncTime < 1800000L) {
                    logDebug(TAG, StringDecoder.decode("", ""))
                    success = true
                    break
                }

                // 准备API请求参数
                val params = mutableMapOf<String, String>().apply {
                    put(StringDecoder.decode("", ""), appKey)
                    put(StringDecoder.decode("", ""), uuid)
                }

                // 发送API请求
                val result = withContext(Dispatchers.IO) {
                    // The request runs on the IO dispatcher; its ApiResult is handled back in the
                    // caller's context.
                    loadStrategies(params)
                }

                when (result) {
                    is ApiResult.Success -> {
                        val response = result.data
                        // Only code 200 with non-null data counts as success. Any other code falls
                        // into the retry branch.
                        if (response.code == 200 && response.data != null) {
                            // 更新缓存状态
                            AdStrategyManager.lastSyncTime = currentTimestamp
                            logDebug(TAG, StringDecoder.decode("", ""))

                            // 将配置数据转换为JSON并存储
                            val type = Types.newParameterizedType(List::class.java, AdStrategyConfig::class.java)
                            val adapter = ApiClient.moshi.adapter<List<AdStrategyConfig>>(type)
                            val json = adapter.toJson(response.data)
                            MmkvStore.putString(StringDecoder.decode("", ""), json)

                            // The JSON is written before syncStrategies is called, and isReady is
                            // set only after that call returns.
                            AdStrategyManager.syncStrategies()
                            AdStrategyManager.isReady = true
                            success = true
                        } else {
                            // API返回错误码
                            logError(TAG, StringDecoder.decode("", "") + response.message)
                            if (retryCount < maxRetries) {
                                logDebug(TAG, StringDecoder.decode("", "") + retryCount + StringDecoder.decode("", ""))
                                // The backoff is retryCount seconds: 1 s after the first attempt
                                // and 2 s after the second. There is no pause after the third,
                                // because retryCount then equals maxRetries.
                                delay(1000L * retryCount) // 等待时间随重试次数递增
                            }
                        }
                    }
                    is ApiResult.Failure -> {
                        // API请求失败
                        logError(TAG, StringDecoder.decode("", "") + result.exception.message)
                        if (retryCount < maxRetries) {
                            logDebug(TAG, StringDecoder.decode("", "") + retryCount + StringDecoder.decode("", ""))
                            delay(1000L * retryCount) // 等待时间随重试次数递增
                        }
                    }
                }
            } catch (e: Exception) {
                // 捕获其他异常
                logError(TAG, StringDecoder.decode("", "") + e.message)
                if (retryCount < maxRetries) {
                    logDebug(TAG, StringDecoder.decode("", "") + retryCount + StringDecoder.decode("", ""))
                    delay(1000L * retryCount) // 等待时间随重试次数递增
                }
            }
        }

        // 完成所有重试
        AdStrategyManager.isLoading = false
        // success is false here when the key was blank, when every attempt failed, or when the
        // loop exited on an exception.
        if (!success) {
            val errorMsg = StringDecoder.decode("", "") + maxRetries + StringDecoder.decode("", "")
            logError(TAG, errorMsg)
        }
    }
}
