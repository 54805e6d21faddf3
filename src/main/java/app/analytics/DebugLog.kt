/*
 * Wraps Android logging so debug and error output is emitted only when SdkManager.verboseLog is
 * on, with one-argument overloads that use the shared decrypted tag.
 */
package app.analytics

import strings.StringDecryptor
import android.util.Log
import sdk.core.SdkManager

/**
 * 调试日志工具
 */
object DebugLog {
    @JvmField
    val TAG = StringDecryptor.decrypt("", "")

    init {
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
    }

    fun logDebug(message: String?) {
        logDebug(TAG, message)
    }

    /**
     * Null messages are dropped silently, even with verbose logging enabled.
     */
    @JvmStatic
    fun logDebug(tag: String, msg: String?) {
        if (SdkManager.verboseLog
            && msg != null
        ) {
            Log.d(tag ?: TAG, msg, null)
        }
    }

    fun logError(message: String?) {
        logError(TAG, message)
    }

    @JvmStatic
    fun logError(tag: String, msg: String?) {
        if (SdkManager.verboseLog
            && msg != null
        ) {
            Log.e(tag ?: TAG, msg, null)
        }
    }
}
