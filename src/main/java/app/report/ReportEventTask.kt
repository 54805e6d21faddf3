/*
 * Passes one event to EventReporter.saveEvent without taking the send lock.
 */
package app.report

import com.evlaLin.mediation.sdk.bean.Event

/**
 * 事件上报任务
 */
suspend fun reportEventTask(event: Event) {
    EventReporter.saveEvent(event)
}
