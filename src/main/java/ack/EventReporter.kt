/*
 * Finds the device country and queues one analytics event. The event is stamped with ApiClient's
 * current time and carries the foreground tracker's ad count as its duration. After queueing, it
 * stores the current date-time string as the session id.
 */
package ack

import android.telephony.TelephonyManager
import app.analytics.TimeFormat
import com.evlaLin.mediation.sdk.bean.Event
import java.util.Locale
import java.util.UUID
import sdk.core.ForegroundTimeTracker
import sdk.core.SdkManager

object EventReporter {
    var sessionId = ""
    fun getCountryCode(): String? {
        val manager = SdkManager.getApplication().getSystemService(StringDecoder.StringDecryptor.decrypt("", "")) as TelephonyManager
        var code = manager.networkCountryIso
        // Falls back to the default locale's country when the network reports none, and returns
        // null only when both sources are empty.
        if (code.isNullOrEmpty()) {
            code = Locale.getDefault().country.uppercase()
        }
        if (code.isNullOrEmpty()) {
            return null
        }
        return code
    }

    fun reportEvent() {
        val eventType = Event(
            eventUuid = UUID.randomUUID().toString(),
            eventName = StringDecoder.StringDecryptor.decrypt("", ""),
            eventTime = ApiClient.getCurrentTime(),
            duration = ForegroundTimeTracker.adCount.toLong()
        )
        app.report.EventReporter.enqueueEvent(eventType)
        sessionId = TimeFormat.currentDateTime()
    }
}
