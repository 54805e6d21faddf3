/*
 * Collects app and device details and signs request parameter maps. signParams first writes a
 * timestamp in seconds, the app version name, a string resource and the time-zone id into the map.
 * Both signing methods then drop one key, put the rest in key order, join the key=value pairs with
 * a separator and add a trailing string. They hash that text with digestHex and write the hex
 * digest back into the caller's map, which they return. The map is changed in place, so an entry
 * already under one of the added keys is overwritten.
 */
package ack

import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.evlaLin.mediation.R
import java.security.MessageDigest
import java.util.Base64
import java.util.TimeZone
import java.util.TreeMap
import sdk.core.SdkManager

object RequestSigner {

    fun getAppVersionName(application: Application): String {
        val pm: PackageManager = application.packageManager
        var appVersionName: String? = ""
        try {
            val pi: PackageInfo = pm.getPackageInfo(application.packageName, 0)
            appVersionName = pi.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // versionName can be null, and a failed lookup leaves the starting empty string, so the
        // caller never gets null.
        return appVersionName ?: ""
    }

    fun getTimeZoneId(): String {
        var timeZoneId = TimeZone.getDefault().id
        // A time-zone id shorter than two characters is replaced with a fixed fallback.
        if (timeZoneId.length < 2) {
            timeZoneId = StringDecoder.StringDecryptor.decrypt("", "")
        }
        return timeZoneId
    }

    fun digestHex(input: String): String {
        val digest = MessageDigest.getInstance(StringDecoder.StringDecryptor.decrypt("", "")).digest(input.toByteArray())
        // Each digest byte is formatted by formatHexByte and the pieces are joined with no
        // separator.
        return digest.joinToString(separator = "") { formatHexByte(it) }
    }

    fun base64Encode(input: String): String {
        return Base64.getEncoder().encodeToString(input.toByteArray())
    }

    // Adds the common fields, then signs the sorted key=value pairs and stores the digest in the map.
    fun signParams(params: MutableMap<String, String>): Map<String, String> {
        // Whole seconds: 12,345 ms since the epoch becomes "12".
        params[StringDecoder.StringDecryptor.decrypt("", "")] = (System.currentTimeMillis() / 1000L).toString()
        params[StringDecoder.StringDecryptor.decrypt("", "")] = getAppVersionName(SdkManager.application)
        params[StringDecoder.StringDecryptor.decrypt("", "")] = SdkManager.application.getString(R.string.wonder_os_google_version)
        params[StringDecoder.StringDecryptor.decrypt("", "")] = getTimeZoneId()

        val sortedParams = params.entries
            .filter { !it.key.equals(StringDecoder.StringDecryptor.decrypt("", ""), ignoreCase = true) }
            .sortedWith(EntryKeyComparator())
            .associate { it.key to it.value }

        val signBuilder = StringBuilder()
        for ((key, value) in sortedParams) {
            // The separator goes only between pairs, so entries a=1 and b=2 give "a=1", the
            // separator, "b=2", then the trailing string.
            if (signBuilder.isNotEmpty()) {
                signBuilder.append(StringDecoder.StringDecryptor.decrypt("", ""))
            }
            signBuilder.append("$key=$value")
        }
        signBuilder.append(StringDecoder.StringDecryptor.decrypt("", ""))

        params[StringDecoder.StringDecryptor.decrypt("", "")] = digestHex(signBuilder.toString())
        return params
    }

    // Signs the given fields in key order; null values are signed as empty strings.
    fun signSortedParams(params: MutableMap<String, Any?>): Map<String, Any?> {
        val sortedParams = TreeMap<String, String>()
        // Values are turned into strings here, and the TreeMap orders keys by natural String
        // order.
        params.entries.filter { !it.key.equals(StringDecoder.StringDecryptor.decrypt("", ""), ignoreCase = true) }.forEach {
            sortedParams[it.key] = it.value?.toString() ?: ""
        }

        val signBuilder = StringBuilder()
        for ((key, value) in sortedParams) {
            // A further key is skipped with an exact, case-sensitive match, on top of the
            // ignore-case filter above.
            if (StringDecoder.StringDecryptor.decrypt("", "") != key) {
                if (signBuilder.isNotEmpty()) {
                    signBuilder.append(StringDecoder.StringDecryptor.decrypt("", ""))
                }
                signBuilder.append("$key=$value")
            }
        }
        signBuilder.append(StringDecoder.StringDecryptor.decrypt("", ""))

        // The digest is stored as a String inside the Any? map.
        params[StringDecoder.StringDecryptor.decrypt("", "")] = digestHex(signBuilder.toString())
        return params
    }

    @Suppress("NOTHING_TO_INLINE")
    private inline fun formatHexByte(byte: Byte): CharSequence {
        // The format pattern is applied to one byte at a time.
        return String.format(StringDecoder.StringDecryptor.decrypt("", ""), byte)
    }
}
