/*
 * Runs the pending-event upload while holding EventReporter.sendLock, so concurrent callers wait
 * and uploads never overlap.
 */
package app.report

import app.analytics.DebugLog
import app.util.StringDecoder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.withLock

/**
 * 批量上传待发送的事件
 * 
 * 使用全局锁确保上传逻辑单一入口
 */
suspend fun lockedFlushTask() {
    // 全局锁，确保同一时刻只有一个批量上传在执行
    EventReporter.sendLock.withLock {
        try {
            // 批量上传待发送的事件
            EventReporter.uploadPendingEvents()
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller still stops the coroutine instead of being
            // logged as a failure.
            throw e
        } catch (e: Exception) {
            DebugLog.logError(StringDecoder.decrypt("", ""), StringDecoder.decrypt("", "") + e.message)
        }
    }
}
