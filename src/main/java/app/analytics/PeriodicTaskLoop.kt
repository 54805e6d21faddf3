package app.analytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class PeriodicTaskLoop(private val task: DelayedTask) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(task.timeoutMillis - task.lastRunTime)
            val start = System.currentTimeMillis()
            task.callback()
            // shorten the next wait by the time the callback took
            task.lastRunTime = System.currentTimeMillis() - start
        }
    }
}
