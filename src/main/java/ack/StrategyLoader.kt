/*
 * Fetches game strategy configs for the configured app id and this uuid, caches them as JSON in
 * MMKV and then has StrategyManager refresh. A fetch is skipped when the last successful one is
 * under 30 minutes old. The request runs on the IO dispatcher, and HTTP failures, non-200 codes
 * and thrown exceptions all share the same retry-with-delay path. Whatever the outcome,
 * StrategyManager.loading is cleared once the loop ends.
 */
package ack

import app.analytics.DebugLog
import app.analytics.MmkvStore
import codec.StringDecoder
import com.squareup.moshi.Types
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.GameStrategyConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class StrategyLoader(private val uuid: String) {
    suspend fun load() {
        var retry = 0
        val maxRetries = 0
        var success = false

        // With maxRetries at 0, retry becomes 1 on the first pass, so the body runs at most once
        // and the checks for retry < maxRetries never pass.
        while (retry <= maxRetries && !success) {
            retry++
            try {
                val sdkAppId = AppConfigHolder.getSdkAppId()
                //判断 sdkAppId 是否为空或空白字符串
                if (sdkAppId.isNullOrBlank()) {
                    DebugLog.logError(
                        tag = DebugLog.TAG,
                        msg = StringDecoder.decode("", "")
                    )
                    // Leaving without setting success means the final error log still fires for a
                    // missing app id.
                    break
                }

                val currentTime = System.currentTimeMillis()

                // The window is 1800000 ms, which is 30 minutes. A fetch 10 minutes after the last
                // one counts as a success without sending a request.
                if (currentTime - StrategyManager.lastFetchTime < 1800000L) {
                    DebugLog.logDebug(
                        tag = DebugLog.TAG,
                        msg = StringDecoder.decode("", "")
                    )
                    success = true
                    break
                }

                var dataMap = mutableMapOf(
                    StringDecoder.decode("", "") to sdkAppId,
                    StringDecoder.decode("", "") to uuid
                )

                // 在 IO 线程执行网络请求
                val result = withContext(Dispatchers.IO) {
                    // withContext suspends the caller until the fetch returns on an IO thread.
                    StrategyConfigFetcher(dataMap).fetch()
                }

                when (result) {
                    is ApiResult.Success -> {
                        val response = result.data
                        val data = response.data

                        // Only code 200 is accepted. Any other code logs the server message and
                        // takes the same retry path as a failed call.
                        if (response.code == 200) {
                            DebugLog.logDebug(
                                tag = DebugLog.TAG,
                                msg = "${StringDecoder.decode("", "")}$data"
                            )
                            // Null data leaves the cached JSON as it was, but the fetch time and
                            // the refresh below still happen.
                            if (data != null) {
                                // Moshi needs the parameterized List<GameStrategyConfig> type so
                                // it knows the element type when it serialises the list.
                                val type = Types.newParameterizedType(
                                    List::class.java,
                                    GameStrategyConfig::class.java
                                )
                                val adapter = ApiClient.moshi.adapter<List<GameStrategyConfig>>(type)
                                val json = adapter.toJson(data)
                                MmkvStore.putString(
                                    StringDecoder.decode("", ""),
                                    json
                                )
                            }
                            // The fetch time is set only on code 200, so failed calls do not start
                            // the 30-minute throttle.
                            StrategyManager.lastFetchTime = currentTime
                            StrategyManager.fetchStrategies()
                            success = true
                        } else {
                            DebugLog.logError(
                                tag = DebugLog.TAG,
                                msg = "${StringDecoder.decode("", "")}${response.message}"
                            )
                            if (retry < maxRetries) {
                                DebugLog.logDebug(
                                    tag = DebugLog.TAG,
                                    msg = "${StringDecoder.decode("", "")}$retry${StringDecoder.decode("", "")}"
                                )
                                // The delay grows linearly with the attempt count: 1 s after the
                                // first attempt, 2 s after the second.
                                delay(1000L * retry)
                            }
                        }
                    }

                    is ApiResult.Failure -> {
                        DebugLog.logError(
                            tag = DebugLog.TAG,
                            msg = "${StringDecoder.decode("", "")}${result.exception.message}"
                        )
                        if (retry < maxRetries) {
                            DebugLog.logDebug(
                                tag = DebugLog.TAG,
                                msg = "${StringDecoder.decode("", "")}$retry${StringDecoder.decode("", "")}"
                            )
                            delay(1000L * retry)
                        }
                    }
                }
            } catch (error: Exception) {
                DebugLog.logError(
                    tag = DebugLog.TAG,
                    msg = "${StringDecoder.decode("", "")}${error.message}"
                )
                if (retry < maxRetries) {
                    DebugLog.logDebug(
                        tag = DebugLog.TAG,
                        msg = "${StringDecoder.decode("", "")}$retry${StringDecoder.decode("", "")}"
                    )
                    delay(1000L * retry)
                }
            }
        }

        // The flag is cleared after every exit from the loop, including the early breaks.
        StrategyManager.loading = false

        // success is still false after a blank app id, a non-200 code, a Failure result or an
        // exception.
        if (!success) {
            DebugLog.logError(
                tag = DebugLog.TAG,
                msg = "${StringDecoder.decode("", "")}$maxRetries${StringDecoder.decode("", "")}"
            )
        }
    }
}
