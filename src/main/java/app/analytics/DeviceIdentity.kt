/*
 * Holds process-wide cached identifiers: a stored device id read from MmkvStore and the
 * Settings.Secure Android id. It also builds new ids by hashing a random UUID and adding a
 * timestamp.
 */
package app.analytics

import android.annotation.SuppressLint
import android.provider.Settings
import android.text.TextUtils
import java.security.MessageDigest
import java.util.UUID
import sdk.core.AppendStringToString
import sdk.core.SdkManager
import strings.StringDecryptor

object DeviceIdentity {
    var cachedDeviceId: String? = null
    private var cachedAndroidId: String? = null

    fun getDeviceIdentifier(): String? {
        // A null or empty cache causes a reread, so an empty stored value is fetched again on
        // every call.
        if (TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = MmkvStore.getString(StringDecryptor.decrypt("", ""), "")
        }
        return cachedDeviceId
    }

    @SuppressLint("HardwareIds")
    fun getAndroidId(): String? {
        if (cachedAndroidId.isNullOrBlank()) {
            // Reads through the Application from SdkManager, so that must be available before the
            // first call.
            cachedAndroidId = Settings.Secure.getString(
                SdkManager.getApplication().contentResolver, StringDecryptor.decrypt("", "")
            )
        }
        return cachedAndroidId
    }

    // 对随机 UUID 做摘要并拼接当前时间戳；摘要失败时直接用 UUID
    fun generateUniqueId(): String {
        val randomUUID = UUID.randomUUID().toString()
        DebugLog.logDebug(AppendStringToString.append("", "", StringBuilder(), randomUUID))
        try {
            val md = MessageDigest.getInstance(StringDecryptor.decrypt("", ""))
            val bytes = md.digest(randomUUID.toByteArray())
            // Each digest byte is formatted with a decrypted pattern and the pieces are joined,
            // then a hyphen and the current milliseconds are added.
            return bytes.joinToString(separator = "") { String.format(StringDecryptor.decrypt("", ""), it) } + "-" + System.currentTimeMillis()
        } catch (e: Exception) {
            return randomUUID + "-" + System.currentTimeMillis()
        }
    }
}
