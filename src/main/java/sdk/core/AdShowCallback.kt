/*
 * Handles one slot's load result for a deferred tryShowAd. It records the slot's adPosition, and
 * once as many positions as slots have reported it cancels the timeout and retries selection once
 * without waiting.
 */
package sdk.core

import peldero.AdSlot
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

class AdShowCallback(
    private val done: Ref.BooleanRef,
    private val shownPositions: LinkedHashMap<Any?, Any?>,
    private val adItem: AdSlot,
    private val adItems: List<AdSlot>,
    private val timeoutJob: Job,
    private val adType: AdTypeConstants,
    private val delaySeconds: Int,
    private val callback: (AdSlot?) -> Boolean
) :
    (Boolean) -> Boolean {
    override fun invoke(loaded: Boolean): Boolean {
        if (!done.element) {
            // The loaded flag is ignored, so a failed load counts as reported just like a success.
            shownPositions[adItem.config.adPosition] = true
            // 所有广告位都已回调，取消等待并重新选择广告
            if (adItems.size == shownPositions.entries.size) {
                done.element = true
                timeoutJob.cancel()
                AdManager.tryShowAd(adType, delaySeconds, callback, false)
            }
        }
        return true
    }
}
