package analytics

import app.analytics.DebugLog

// Other names of DebugLog's TAG, logDebug and logError, called on the tag: TAG.logDebug(message).
val TAG: String get() = DebugLog.TAG

fun String.logDebug(message: String?) = DebugLog.logDebug(this, message)

fun String.logError(message: String?) = DebugLog.logError(this, message)
