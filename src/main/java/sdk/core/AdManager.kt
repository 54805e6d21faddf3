/*
 * Keeps ad slots per type key, starts loading them from AdShowManager configs, and picks one to
 * show. loadAdConfigs fills pendingAds and starts each slot's loader. showAd and tryShowAd keep
 * loaded slots, apply an optional interstitial rate gate, rank the rest with BidValueComparator
 * and pass the first to the callback. When nothing is ready, a timeout coroutine (adDelayShowTask)
 * and one AdShowCallback per slot share a done flag; whichever finishes first retries tryShowAd
 * once with waiting off. Touching the object for the first time starts adRefreshTask on the main
 * dispatcher.
 */
package sdk.core

import peldero.AdSlot
import android.text.TextUtils
import app.analytics.DebugLog
import app.analytics.MmkvStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sdk.core.AdTypeConstants.BANNER
import sdk.core.AdTypeConstants.INTERSTITIAL
import sdk.core.AdTypeConstants.NATIVE
import sdk.core.AdTypeConstants.REWARD
import sdk.core.AdTypeConstants.SPLASH
import ack.AdStrategyManager
import java.util.Locale
import kotlin.jvm.internal.Ref

object AdManager {
    /**
     * Slots keyed by AdTypeConstants.key. loadAdConfigs adds to it, and tryShowAd, pickAds,
     * retryLoadFor and adRefreshTask iterate the lists in place, so a key's list is shared by all
     * of them.
     */
    @JvmField
    val pendingAds: LinkedHashMap<String, MutableList<AdSlot>> = LinkedHashMap()

    /**
     * The scope is not stored anywhere, so nothing outside adRefreshTask can stop the refresh
     * loop.
     */
    init {
        CoroutineScope(Dispatchers.Main).launch {
            adRefreshTask(this)
        }
    }


    /**
     * Always passes needWaitTime as true, so with delaySeconds > 0 and no ready slot the answer is
     * deferred instead of being null right away.
     */
    @JvmStatic
    fun showAd(
        adType: AdTypeConstants,
        delaySeconds: Int,
        callback: (AdSlot?) -> Boolean
    ) {
        tryShowAd(adType, delaySeconds, callback, true)
    }

    /**
     * slotId is matched against the type keys of pendingAds. release is called only on slots under
     * that key that have not loaded; loaded slots are left ready to show.
     */
    @JvmStatic
    fun retryLoadFor(
         slotId: String
    ) {
        for ((key, value) in pendingAds) {
            if (key == slotId) {
                for (slot in value) {
                    if (!slot.isLoaded()) {
                        slot.release()
                    }
                }
            }
        }
    }

    /**
     * Calls callback with the top-ranked loaded slot or null. The answer may come later from
     * adDelayShowTask or AdShowCallback; those retries pass needWaitTime false, so they answer at
     * once.
     */
    @JvmStatic
    fun tryShowAd(
         customStrategyType: AdTypeConstants,
        delaySeconds: Int,
        callback: (AdSlot?) -> Boolean,
        needWaitTime: Boolean
    ) {

        val adItems =
            pendingAds[customStrategyType.key]//获取本次广告接口类型支持的下发广告
        var controlSwitch: Boolean
        var successLimit: Int
        var failLimit: Int
        // rateThresholds is read as [switch, successLimit, failLimit]. Any other size gives switch
        // off, 2 and 100, and with the switch off isFallStatus stays true.
        if (AdStrategyManager.rateThresholds.size == 3) {
            controlSwitch = AdStrategyManager.rateThresholds[0]
                .toInt() == 1
            successLimit = AdStrategyManager.rateThresholds[1].toInt()
            failLimit = AdStrategyManager.rateThresholds[2].toInt()
        } else {
            controlSwitch = false
            successLimit = 2
            failLimit = 100
        }


        // Outside the gate below, totalCount and successLimit are only logged.
        val totalCount = MmkvStore.getDailyTimes(StringDecoder.StringDecryptor.decrypt("", ""))
        DebugLog.logDebug(
            DebugLog.TAG,
            AppendIntToString.appendIntAsString(
                "", "",
                AppendIntToBuilder.appendIntToBuilder("", "", StringBuilder(), totalCount),
                successLimit
            )
        )
        var isFallStatus = true
        // Worked example: thresholds [1, 2, 30], totalCount 10 and showCount 4 give 40.0; 30 >
        // 40.0 is false, so isFallStatus is false.
        if (controlSwitch && INTERSTITIAL == customStrategyType && totalCount > successLimit) {

            val showCount = MmkvStore.getDailyTimes(StringDecoder.StringDecryptor.decrypt("", ""))
            // totalCount can only be 0 here if successLimit is negative; this branch avoids
            // dividing by zero in that case.
            val fallCustomStrategyType = if (totalCount == 0) {
                0f
            } else {
                showCount.toFloat() / totalCount * 100
            }
            // false drops the rate-controlled platform's loaded slots from this call only; slots
            // of other platforms are still offered.
            isFallStatus = failLimit > fallCustomStrategyType
            DebugLog.logDebug(
                DebugLog.TAG,
                AppendIntToBuilder.appendIntToBuilder(
                    "", "",
                    AppendIntToBuilder.appendIntToBuilder(
                        "", "",
                        AppendIntToBuilder.appendIntToBuilder("", "", StringBuilder(), totalCount),
                        successLimit
                    ).append(StringDecoder.StringDecryptor.decrypt("", "")).append(fallCustomStrategyType),
                    failLimit
                ).append(StringDecoder.StringDecryptor.decrypt("", ""))
                    .append(isFallStatus)
                    .toString()
            )
        }
        val availableAds = ArrayList<AdSlot>()
        if (adItems != null) {
            for (adItem in adItems) {
                // Unloaded slots are never candidates. Among loaded slots, only those whose
                // lowercased platform equals the StringDecoder value depend on isFallStatus.
                if (adItem.isLoaded()) {
                    // 只有该类广告受失败率控制
                    if (StringDecoder.StringDecryptor.decrypt("", "") == adItem.platform.lowercase(Locale.ROOT)) {
                        if (isFallStatus) {
                            availableAds.add(adItem)
                        }
                    } else {
                        availableAds.add(adItem)
                    }
                }
            }
        }
        // Only an empty registered list returns early. A null list (type never configured) falls
        // through and may still wait, but no slot callbacks get attached, so only the timeout can
        // answer it.
        if (adItems != null && adItems.isEmpty()) {
            callback(null)
            return
        }
        //广告展示选择策略，排序后取第一个
        val sortedList = availableAds.sortedWith(BidValueComparator())
        // Ranking order from BidValueComparator decides the winner; this loop only logs each
        // candidate's adPosition and loader price in that order.
        for (sortedItem in sortedList) {
            DebugLog.logDebug(
                DebugLog.TAG,
                StringBuilder()
                    .append(StringDecoder.StringDecryptor.decrypt("", ""))
                    .append(sortedItem.config.adPosition)
                    .append(StringDecoder.StringDecryptor.decrypt("", ""))
                    .append(sortedItem.loader?.price)
                    .toString()
            )
        }
        if (sortedList.isEmpty()) {
            // Shared by the timeout coroutine and every AdShowCallback below; the first to set it
            // answers the request and the others become no-ops.
            val done = Ref.BooleanRef()
            // 暂无可用广告时，等待各广告位回调或超时后重新选择
            if (needWaitTime && delaySeconds > 0) {
                // Keyed by adPosition and compared by size with adItems. Two slots sharing an
                // adPosition count once, so the all-reported path cannot fire and only the timeout
                // settles the request.
                val shownPositions = LinkedHashMap<Any?, Any?>()
                // The Job is handed to each AdShowCallback so that the all-reported path can
                // cancel the pending timeout.
                val timeoutJob = CoroutineScope(
                    Dispatchers.Main
                ).launch {
                    adDelayShowTask(
                        delaySeconds,
                        shownPositions,
                        customStrategyType,
                        callback,
                        done
                    )
                }

                if (adItems != null) {
                    for (adItem in adItems) {
                        // This overwrites any callback a slot already had. An earlier deferred
                        // request on the same type then gets no slot notifications and is answered
                        // only by its own timeout.
                        adItem.callback = AdShowCallback(
                            done, shownPositions, adItem, adItems, timeoutJob, customStrategyType, delaySeconds, callback
                        )
                    }
                }
            } else {
                // Waiting is off, or delaySeconds is 0 or negative, so the caller learns at once
                // that nothing is available.
                callback(null)
            }
        } else {
            callback(sortedList[0])
        }
    }

    /**
     * Returns a one-item list holding the top slot whose loader adUnitId is null or empty (a null
     * loader also counts), or null if the type is unknown or no slot qualifies. Loaded state is
     * not checked.
     */
    @JvmStatic
    fun pickAds(customStrategyType: AdTypeConstants): List<AdSlot>? {
        var pickedAds: List<AdSlot>? = null
        pendingAds[customStrategyType.key]?.let { it ->
            val list: MutableList<AdSlot> = ArrayList()
            for (item in it) {
                if (TextUtils.isEmpty(item.loader?.adUnitId)){
                    list.add(item)
                }
            }
            pickedAds = list
        }
        val ads = pickedAds
        if (ads != null && ads.isNotEmpty()) {
            val controller = PriorityComparator()
            // TieBreakComparator wraps PriorityComparator to order the candidates; only the first
            // one is returned.
            val sortedAds = ads.sortedWith(TieBreakComparator(controller))

            // ads is non-empty at this point, so this branch is always taken and sortedAds is
            // never returned whole.
            if (sortedAds.size >= 1)
                return sortedAds.subList(0, 1)
            return sortedAds
        }
        return null
    }


    /**
     * Repeated calls only register and load configs whose AdSlot is not already listed, as judged
     * by AdSlot equality. Networks that are absent or not ready are skipped, and they are picked
     * up on a later call once ready.
     */
    @JvmStatic
    fun loadAdConfigs() {
        for ((key, adItems) in AdShowManager.configsByType) {
            for (item in adItems) {
                val data = AdShowManager.adNetworks[item.business]
                if (data != null && data.isReady()) {

                    val adItem = AdSlot(item)

                    // Creates the list before the lookup below so that a newly seen key can take
                    // its first slot.
                    if (!pendingAds.containsKey(key)) {
                        pendingAds[key] = ArrayList()
                    }
                    var exists = false
                    val list = pendingAds[key]
                    if (list != null) {
                        if (list.isNotEmpty()) {
                            for (adItem2 in list) {
                                if (adItem2 == adItem) {
                                    exists = true
                                    break
                                }
                            }
                        }
                        if (!exists) {
                            pendingAds[key]?.add(adItem)
                            DebugLog.logDebug(
                                DebugLog.TAG,
                                AppendToString.appendToString(
                                    "", "",
                                    StringBuilder()
                                        .append(StringDecoder.StringDecryptor.decrypt("", ""))
                                        .append(item.type)
                                        .append('-')
                                        .append(item.adPosition)
                                )
                            )

                            //判断配置参数是否支持当前broker广告，如果未支持则不加载
                            val realLoadAdUtils = AdShowManager.adNetworks[adItem.config.business]
                            // realLoadAdUtils is the same network lookup as data. A config type
                            // outside these five leaves loader null.
                            val loader = when (adItem.config.type) {
                                INTERSTITIAL -> {
                                    realLoadAdUtils?.interstitialLoader
                                }

                                REWARD -> {
                                    realLoadAdUtils?.rewardLoader
                                }

                                SPLASH -> {
                                    realLoadAdUtils?.splashLoader
                                }

                                NATIVE -> {
                                    realLoadAdUtils?.nativeLoader
                                }

                                BANNER -> {
                                    realLoadAdUtils?.bannerLoader
                                }

                                else -> null
                            }
                            // A slot without a loader stays in pendingAds and is only logged as an
                            // error; loadAd is never called for it.
                            adItem.loader = loader
                            if (loader == null) {
                                DebugLog.logError(
                                    DebugLog.TAG,
                                    StringBuilder()
                                        .append(StringDecoder.StringDecryptor.decrypt("", ""))
                                        .append(adItem.config)
                                        .toString()
                                )
                            } else loader.loadAd(
                                adItem.config.adPosition,
                                adItem.loaderListener
                            )
                        }
                    }
                }
            }
        }
    }
}
