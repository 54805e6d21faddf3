/*
 * Sends Adjust events only after attribution has been requested and the event is not null. It logs
 * each skip and logs each sent event as JSON.
 */
package com.evlaLin.mediation.sdk

import app.analytics.GsonHolder
import app.analytics.DebugLog.TAG
import app.analytics.DebugLog.logDebug
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import sdk.core.SdkManager
import decoder.StringDecryptor.decrypt

object AdjustTrackUtils {


    fun trackEvent(adjustEvent: AdjustEvent?) {
        val application = SdkManager.application
        // This check comes first, so before attribution is requested even a valid event is
        // dropped, not queued.
        if (!SdkManager.attributionRequested) {
            logDebug(TAG, decrypt("", ""))
            return
        }
        if (adjustEvent == null) {
            logDebug(TAG, decrypt("", ""))
            return
        }
        Adjust.trackEvent(adjustEvent)

        logDebug(TAG, decrypt("", "") + GsonHolder.toJson(adjustEvent))
    }
}
