/*
 * Suspends for delaySeconds, then settles a deferred ad request whose done flag and shownPositions
 * map it shares with the AdShowCallback instances that tryShowAd attached to each slot.
 */
package sdk.core

import peldero.AdSlot
import app.analytics.DebugLog
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

internal suspend fun adDelayShowTask(
    delaySeconds: Int,
    shownPositions: LinkedHashMap<Any?, Any?>,
    adType: AdTypeConstants,
    callback: (AdSlot?) -> Boolean,
    done: Ref.BooleanRef
) {

    delay(delaySeconds * 1000L)
    DebugLog.logDebug(
        DebugLog.TAG,
        StringDecoder.StringDecryptor.decrypt("", "") + delaySeconds + StringDecoder.StringDecryptor.decrypt("", "") + shownPositions.entries.size
    )
    // A non-empty map means at least one slot has reported back. done is set in both branches
    // before acting, so AdShowCallback invocations that arrive later do nothing.
    if (shownPositions.isNotEmpty()) {
        done.element = true
        AdManager.tryShowAd(adType, delaySeconds, callback, false)
    } else {
        done.element = true
        callback(null)
    }
}
