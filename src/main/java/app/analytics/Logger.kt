package app.analytics

// Another name of DebugLog; some files also reach DebugLog, MmkvStore and ThinkingAnalyticsHelper as Logger.X.
object Logger {
    val TAG: String get() = app.analytics.DebugLog.TAG

    fun logDebug(message: String?) = app.analytics.DebugLog.logDebug(message)

    fun logDebug(tag: String, message: String?) = app.analytics.DebugLog.logDebug(tag, message)

    fun logError(tag: String, message: String?) = app.analytics.DebugLog.logError(tag, message)

    fun logDebugD(message: String?) = app.analytics.DebugLog.logDebug(message)

    val MmkvStore: app.analytics.MmkvStore get() = app.analytics.MmkvStore

    val ThinkingAnalyticsHelper: app.analytics.ThinkingAnalyticsHelper get() = app.analytics.ThinkingAnalyticsHelper

    object DebugLog {
        val TAG: String get() = app.analytics.DebugLog.TAG

        fun logDebug(tag: String, msg: String?) = app.analytics.DebugLog.logDebug(tag, msg)

        fun logError(tag: String, msg: String?) = app.analytics.DebugLog.logError(tag, msg)
    }
}
