/*
 * Holds the shared state for the IP-based region lookup, along with a locale fallback and a yes/no
 * dialog. requestIpInfo stores its callback in pendingCallback, then enqueues an HTTP call whose
 * IpInfoCallback reads that field, httpClient and allowedProvinces to answer. Only one pending
 * callback is held, so each new call replaces the previous one. getCountryCode supplies the
 * device-locale country used when the lookup yields nothing usable. showConsentDialog turns a
 * user's button choice into a true or false result.
 */
package app.consent

import app.strings.StringDecryptor
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import app.analytics.DebugLog
import com.evlaLin.mediation.sdk.bean.WCallback
import okhttp3.OkHttpClient
import okhttp3.Request
import sdk.core.DataProcessingCallback
import sdk.core.PrivacyConsentCallback
import java.util.Locale
import java.util.concurrent.TimeUnit

object GeoUtils {
    /**
     * Each phase is capped at 30 s, and callTimeout bounds the whole call including retries;
     * retryOnConnectionFailure lets OkHttp retry failures at the connection level.
     */
    val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Nine entries, matched against the province from the lookup by exact, case-sensitive string
     * equality.
     */
    val allowedProvinces = arrayOf(
        StringDecryptor.decrypt("", ""),
        StringDecryptor.decrypt("", ""),
        StringDecryptor.decrypt("", ""),
        StringDecryptor.decrypt("", ""),
        StringDecryptor.decrypt("", ""),
        StringDecryptor.decrypt("", ""),
        StringDecryptor.decrypt("", ""),
        StringDecryptor.decrypt("", ""),
        StringDecryptor.decrypt("", "")
    )

    var enabled = false

    /**
     * Read by IpInfoCallback on an OkHttp worker thread, so its result is delivered off the main
     * thread.
     */
    var pendingCallback: PrivacyConsentCallback? = null

    /**
     * Both button handlers report the choice first and then dismiss the dialog.
     */
    fun onConfirmClick(callback: WCallback<Boolean>, di: DialogInterface, i: Int) {
        callback.onCall(true)
        di.dismiss()
    }

    fun onCancelClick(callback: WCallback<Boolean>, di: DialogInterface, i: Int) {
        callback.onCall(false)
        di.dismiss()
    }

    // Sends the IP-info request; IpInfoCallback keeps the country and answers [callback].
    fun requestIpInfo(callback: PrivacyConsentCallback) {
        // Assigned before enqueueing so the asynchronous callback can reach it.
        pendingCallback = callback
        try {
            val request = Request.Builder().url(StringDecryptor.decrypt("", "")).build()
            httpClient.newCall(request).enqueue(IpInfoCallback())
        } catch (e: Exception) {
            DebugLog.logError(DebugLog.TAG, e.message)
            callback.onCall(false)
        }
    }

    fun getCountryCode(application: Application): String? {
        val locales = application.resources.configuration.locales
        // The first configured locale wins, and it is lowercased with English rules so the result
        // does not depend on the default locale; an empty locale list yields null.
        return if (locales.size() > 0) locales[0].country.lowercase(Locale.ENGLISH) else null
    }

    fun showConsentDialog(activity: Activity, callback: DataProcessingCallback) {
        val builder = AlertDialog.Builder(activity)
        val title = StringDecryptor.decrypt("", "")
        val message = StringDecryptor.decrypt("", "")
        val positive = StringDecryptor.decrypt("", "")
        val negative = StringDecryptor.decrypt("", "")
        builder.apply {
            setTitle(title)
            setMessage(message)
            setPositiveButton(positive) { dialog: DialogInterface, i: Int ->
                onConfirmClick(callback, dialog, i)
            }
            setNegativeButton(negative) { dialog: DialogInterface, i: Int ->
                onCancelClick(callback, dialog, i)
            }
            // Back presses and outside taps cannot close it, so it closes only through a button,
            // and each button reports a result.
            setCancelable(false)
        }.create().show()
    }
}
