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

    @JvmStatic
    fun logDebug(tag: String, message: String?) {
        if (SdkManager.verboseLog
            && message != null
        ) {
            Log.d(tag ?: TAG, message, null)
        }
    }

    fun logError(message: String?) {
        logError(TAG, message)
    }

    @JvmStatic
    fun logError(tag: String, message: String?) {
        if (SdkManager.verboseLog
            && message != null
        ) {
            Log.e(tag ?: TAG, message, null)
        }
    }
}
