/*
 * Waits up to 10 seconds, checking AdStrategyManager.isReady every 500 ms. It then logs the
 * elapsed whole seconds, calls readyCallback with true and turns off debugEnabled.
 */
package ack

import app.analytics.DebugLog
import app.strings.StringDecryptor
import kotlinx.coroutines.delay

object ReadyWaiter {

    suspend fun waitReady() {
        val startTime = System.currentTimeMillis()
        val timeoutMillis = 1000L * 10L
        // Poll every 500 ms until the flag is set or the timeout has passed
        while (!AdStrategyManager.isReady && (System.currentTimeMillis() - startTime < timeoutMillis)) {
            delay(500)
        }
        // Integer division truncates, so 9999 ms is logged as 9.
        val duration = (System.currentTimeMillis() - startTime) / 1000
        DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", "") + "$duration" + "秒")
        // true is passed even when the timeout expired and isReady is still false.
        AdStrategyManager.readyCallback?.invoke(true)
        AdStrategyManager.debugEnabled = false
    }
}
