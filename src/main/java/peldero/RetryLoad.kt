/*
 * Retries a slot's load with growing waits. Each call raises retryCount. The first two calls wait
 * 3^n seconds (3 s, then 9 s) and, if the slot is still not loaded, call reloadPending on its
 * loader. From the third call on, the function only logs the slot id.
 */
package peldero

import crypto.StringDecryptor
import app.analytics.DebugLog
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import kotlinx.coroutines.delay
import sdk.core.AppendToString

/**
 * 加载重试任务
 * 实现指数退避重试策略
 */
/**
 * 重试加载内容
 */
suspend fun AdSlot.retryLoad() {
    ++retryCount
    if (retryCount <= 2) {
        val retryDelay =
                kotlin.math.min(3.0.pow(retryCount.toDouble()).toInt(), 60)

        delay(TimeUnit.SECONDS.toMillis(retryDelay.toLong()))
        if (!isLoaded()) {
            DebugLog.logDebug(DebugLog.TAG,
                    AppendToString.append("", "", StringBuilder().append(slotId)
                            .append(StringDecryptor.decrypt("", "")).append(retryCount)))
            loader?.reloadPending()
        }
    } else {
        DebugLog.logDebug(DebugLog.TAG,
                AppendToString.append("", "", StringBuilder().append(slotId)))
    }
    return
}
