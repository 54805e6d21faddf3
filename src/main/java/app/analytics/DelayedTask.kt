/*
 * Pairs a callback with its timeout, last run time and coroutine Job.
 */
package app.analytics

import kotlinx.coroutines.Job

class DelayedTask(val callback: () -> Unit) {
    val timeoutMillis: Long = 30000L // 30 seconds
    var lastRunTime: Long = 0
    var job: Job? = null
}
