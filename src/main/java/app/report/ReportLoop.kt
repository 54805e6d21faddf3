/*
 * Loops until the scope is cancelled, sleeping one period from EventReporter.config (30 seconds if
 * it is null). It launches lockedFlushTask only when the last upload is older than a period.
 */
package app.report

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 周期上报循环：每等待一个周期后，若距上次上报已超过一个周期则再次触发上报。
 */
object ReportLoop {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            val interval = EventReporter.config?.periodSeconds ?: 30
            delay(interval * 1000L)
            val now = System.currentTimeMillis()
            // The period is read again after the delay, so a config change made during the sleep
            // applies to this check.
            val interval2 = (EventReporter.config?.periodSeconds ?: 30)
            if (now - EventReporter.lastUploadTime > interval2 * 1000L) {
                EventReporter.scope.launch { lockedFlushTask() }
            }
        }
    }
}
