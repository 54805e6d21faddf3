/*
 * Every 30 seconds, unless ForegroundTimeTracker.disabled is set, releases each loaded,
 * non-showing slot older than 30 minutes. It resets createdTime first, so the next pass skips that
 * slot.
 */
package sdk.core

import app.analytics.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun adRefreshTask(scope: CoroutineScope) {
    while (scope.isActive) {
        delay(30_000L)
        if (ForegroundTimeTracker.disabled) {
            continue
        }
        for ((_, list) in AdManager.pendingAds) {
            for (slot in list) {

                if (slot.loader?.showing == true) {
                    continue
                }
                // Worked example: a loaded slot created 31 minutes ago is released, while one at
                // exactly 30 minutes is kept until a later pass.
                val isloadAvailable =
                    System.currentTimeMillis() - slot.createdTime <= 30 * 60 * 1000
                // 只重新加载已加载且超过30分钟的广告
                if (!slot.isLoaded() || isloadAvailable) {
                    continue
                }
                slot.createdTime = System.currentTimeMillis()
                DebugLog.logDebug(DebugLog.TAG, AppendToString.appendToString("", "", StringBuilder().append(slot.describe())))

                slot.release()
            }
        }
    }
}
