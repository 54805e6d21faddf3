package app.report

import app.analytics.DebugLog

// Another name of DebugLog's tag, for the event reporter's log lines.
object TagConstants {
    val TAG_AD_EVENT: String get() = DebugLog.TAG
}
