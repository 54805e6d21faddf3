/*
 * refreshLoop ticks every 5 s while its scope is active. On each tick it adds 5 s to
 * ForegroundTimeTracker.totalMillis and stores the total. It runs handleRefreshRequest when the
 * tracker's mode matches, and refetches strategies at most every 30 min when openLogEnabled is on.
 * Once a whole minute is reached, it sends the Adjust event mapped to that minute.
 * handleRefreshRequest is a chain of early returns over the strategy and shared state in
 * AdShowManager, ForegroundTimeTracker and MmkvStore. Only when every check passes does it set
 * isAdShowing and call AdShowManager.showInterstitial, which clears the flag again if no ad is
 * ready.
 */
package sdk.core

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.evlaLin.mediation.sdk.enums.SdkInitState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import strings.StringDecryptor
import ack.AdStrategyManager
import app.analytics.DebugLog
import app.analytics.GsonHolder as JsonHelper
import app.analytics.MmkvStore
import kotlin.math.abs

/**
 * 广告刷新任务
 * --------------------------------------------------------------
 * 该任务在后台每 5 秒轮询一次：累计运行时长，按策略条件判断是否展示广告，
 * 并按累计分钟数上报 Adjust 事件。
 */
class ForegroundAdTask {
    suspend fun refreshLoop(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(5000)
            // The total grows by a fixed 5000 per tick rather than by measured time, and it is
            // written to MmkvStore on every tick.
            ForegroundTimeTracker.totalMillis += 5000

            // 保存累计时长
            MmkvStore.putLong(StringDecryptor.decrypt("", ""), ForegroundTimeTracker.totalMillis)

            // Automatic interstitials are tried only in the one mode matched here. In other modes
            // the loop still counts time and reports minutes.
            if (StringDecryptor.decrypt("", "") == ForegroundTimeTracker.mode) {
                handleRefreshRequest()
            }
            // 每 30 分钟重新拉取一次策略
            if (System.currentTimeMillis() - AdStrategyManager.lastSyncTime >= 30 * 60 * 1000L &&
                AdStrategyManager.openLogEnabled
            ) {
                // With no stored non-blank value nothing is fetched, and the 30 min check passes
                // again on the next tick.
                val holder = MmkvStore.getString(StringDecryptor.decrypt("", ""), "")
                if (holder.isNotBlank()) {
                    DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
                    AdStrategyManager.fetchStrategies(holder)
                }
            }

            // Minutes are counted by integer division. For example, 59999 ms gives 0 and skips
            // reporting, while 125000 ms gives 2.
            val minutes = ForegroundTimeTracker.totalMillis / (1000 * 60)
            if (minutes < 1) {
                continue
            }

            // -------------------- 按累计分钟数上报一次 --------------------
            val eventKey = "${StringDecryptor.decrypt("", "")}${minutes}"
            // The stored flag for each minute key makes that minute's event fire at most once, as
            // long as the flag stays stored.
            if (MmkvStore.getBoolean(eventKey, false)) {
                // 已经上报过该分钟的打点，防止重复
                DebugLog.logError(DebugLog.TAG, StringBuilder()
                    .append(StringDecryptor.decrypt("", ""))
                    .append(eventKey)
                    .append(StringDecryptor.decrypt("", "")).toString())
                continue
            }

            val params = AdStrategyManager.extraParams
            // Only minutes that have a token in extraParams send an event. A minute with no token
            // is not marked, so it is checked again on every tick during that minute, which is 12
            // ticks at 5 s.
            if (params != null && params.containsKey(eventKey)) {
                val token = params[eventKey] as String?
                val event = AdjustEvent(token)
                Adjust.trackEvent(event)
                DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", "") + JsonHelper.toJson(event) + StringDecryptor.decrypt("", ""))
                MmkvStore.putBoolean(eventKey, true)
            }
        }
    }

    /**
     * 处理刷新请求
     * ------------------------------------------------------------------
     * 1. 先获取自定义策略，再回退到后台策略；
     * 2. 校验 SDK 是否可用、广告位是否允许等多种条件；
     * 3. 校验暖机、时间窗、频次、用户访问次数等限制；
     * 4. 条件满足后标记 [ForegroundTimeTracker.isAdShowing] 并发送展示请求。
     */
    private fun handleRefreshRequest() {
        val placement = StringDecryptor.decrypt("", "")
        val strategy = AdStrategyManager.findStrategy(placement)
            ?: AdStrategyManager.getStrategy(placement)
        if (strategy == null) {
            DebugLog.logError(DebugLog.TAG, StringBuilder().append(StringDecryptor.decrypt("", "")).append(placement)
                .append(StringDecryptor.decrypt("", "")).toString())
            return
        }

        // An ad_status of 0 turns this placement off entirely.
        if (strategy.ad_status == 0) {
            DebugLog.logError(DebugLog.TAG, StringBuilder().append(StringDecryptor.decrypt("", "")).append(placement)
                .append(StringDecryptor.decrypt("", "")).toString())
            return
        }

        DebugLog.logDebug(DebugLog.TAG, StringBuilder().append(StringDecryptor.decrypt("", "")).append(placement)
            .append(StringDecryptor.decrypt("", "")).toString())

        if (!AdShowManager.isEnabled) {
            DebugLog.logError(DebugLog.TAG, StringBuilder().append(StringDecryptor.decrypt("", "")).append(placement)
                .append(StringDecryptor.decrypt("", "")).toString()
            )
            return
        }


        // The flag stops a second request while one is in progress. showInterstitial clears it
        // when no slot is ready.
        if (ForegroundTimeTracker.isAdShowing) {
            DebugLog.logError(DebugLog.TAG, StringBuilder().append(StringDecryptor.decrypt("", "")).append(placement)
                .append(StringDecryptor.decrypt("", "")).toString(),
            )
            return
        }

        if (AdShowManager.initState != SdkInitState.SUCCESS) {
            DebugLog.logError(DebugLog.TAG, StringBuilder().append(StringDecryptor.decrypt("", "")).append(placement)
                .append(StringDecryptor.decrypt("", "")).toString(),
            )
            return
        }

        // No automatic ad is shown while a splash may still appear at startup, that is, while
        // SdkManager.sessionActive is false.
        if (AdShowManager.isSplashPending) {
            DebugLog.logError(DebugLog.TAG, StringBuilder().append(StringDecryptor.decrypt("", "")).append(placement)
                .append(StringDecryptor.decrypt("", ""))
                .toString(),
            )
            return
        }

        // The warmup limit is read for every placement but checked for only one. Example: with a
        // limit of 3, an adCount of 2 blocks and an adCount of 3 passes.
        val warmupLimit = strategy.ad_cond.condInt(StringDecryptor.decrypt("", ""), 0)
        if (placement == StringDecryptor.decrypt("", "")) {
            if (ForegroundTimeTracker.adCount < warmupLimit) {
                DebugLog.logError(DebugLog.TAG, StringBuilder().append(StringDecryptor.decrypt("", "")).append(placement)
                    .append(StringDecryptor.decrypt("", ""))
                    .append(ForegroundTimeTracker.adCount)
                    .append(StringDecryptor.decrypt("", ""))
                    .append(warmupLimit).toString())
                return
            }
        }

        val intervalSeconds = strategy.ad_cond.condInt(StringDecryptor.decrypt("", ""), 0)
        // Example: a last close 20 s ago with an interval of 30 gives 20 < 30 and blocks. A
        // lastShowTime of 0 gives a very large elapsed value, so the first show passes.
        val elapsedSeconds = (System.currentTimeMillis() - ForegroundTimeTracker.lastShowTime) / 1000
        if (elapsedSeconds < intervalSeconds) {
            DebugLog.logError(DebugLog.TAG, StringBuilder().append(StringDecryptor.decrypt("", "")).append(placement)
                .append(StringDecryptor.decrypt("", ""))
                .append(elapsedSeconds)
                .append(StringDecryptor.decrypt("", ""))
                .append(intervalSeconds)
                .append('s').toString(),
            )
            return
        }

        val now = System.currentTimeMillis() / 1000
        val timeKey = "${StringDecryptor.decrypt("", "")}${placement}"
        // The stored time is in seconds, per placement. A missing key reads as 0 and passes the
        // window check.
        val lastTime = MmkvStore.getLong(timeKey, 0L)
        val sameWindowSeconds = strategy.ad_cond.condInt(StringDecryptor.decrypt("", ""), 0)
        DebugLog.logDebug(DebugLog.TAG, StringBuilder().append(StringDecryptor.decrypt("", ""))
            .append(now - lastTime)
            .append(StringDecryptor.decrypt("", ""))
            .append(sameWindowSeconds).toString())
        if (now - lastTime < sameWindowSeconds) {
            DebugLog.logError(DebugLog.TAG, StringBuilder().append(StringDecryptor.decrypt("", "")).append(placement)
                .append(StringDecryptor.decrypt("", "")).toString(),)
            return
        }

        val userKey = "${StringDecryptor.decrypt("", "")}${placement}"
        val userTimes = MmkvStore.getInt(userKey, 0)
        // Example with maxTimes 3 and a stored userTimes of 5: adCount 5 gives remaining 0 and
        // proceeds, adCount 7 gives 2 and goes to the else branch, and adCount 9 gives 4 and
        // proceeds. A stored 0 always proceeds.
        val remaining = abs(ForegroundTimeTracker.adCount - userTimes)
        val maxTimes = strategy.ad_cond.condInt(StringDecryptor.decrypt("", ""), 0)
        if (userTimes == 0 || remaining == 0 || remaining > maxTimes) {
            val dayTimes = MmkvStore.getDailyTimes(
                StringBuilder().append(StringDecryptor.decrypt("", "")).append(placement).toString()
            )
            // With no daily limit in the strategy, the default of 9999 applies. The check is
            // greater-than, so a count equal to the limit still passes.
            val dailyLimit = strategy.ad_cond.condInt(StringDecryptor.decrypt("", ""), 9999)
            if (dayTimes > dailyLimit) {
                DebugLog.logError(DebugLog.TAG, StringBuilder().append(StringDecryptor.decrypt("", "")).append(placement)
                    .append(StringDecryptor.decrypt("", ""))
                    .append(dayTimes)
                    .append(StringDecryptor.decrypt("", ""))
                    .append(dailyLimit).toString()
                )
                return
            }
            val dayRange = AdStrategyManager.timeRange
            // timeRange is used only when it holds exactly two elements, an enabled flag and a
            // number of seconds; any other size skips this check. An element that is not a Number
            // throws ClassCastException.
            if (dayRange.size == 2) {
                val rangeEnabled = (dayRange[0] as Number).toInt() == 1
                val rangeSeconds = (dayRange[1] as Number).toInt()
                val currentSeconds = System.currentTimeMillis() / 1000
                val lastRefresh = MmkvStore.getLong(StringDecryptor.decrypt("", ""), 0L)
                // Example: enabled 1, a range of 600 s and a stored refresh 400 s ago gives 400 <
                // 600 and blocks. A range of 0 turns the check off.
                if (rangeEnabled && rangeSeconds != 0) {
                    if (currentSeconds - lastRefresh < rangeSeconds) {
                        DebugLog.logDebug(DebugLog.TAG, StringBuilder().append(StringDecryptor.decrypt("", "")).append(placement)
                            .append(StringDecryptor.decrypt("", ""))
                            .append(currentSeconds - lastRefresh)
                            .append(StringDecryptor.decrypt("", ""))
                            .append(rangeSeconds).toString()
                        )
                        return
                    }
                }
            }
            // The flag is set before the show call, so later ticks stop at the isAdShowing check
            // while this show runs.
            ForegroundTimeTracker.isAdShowing = true
            DebugLog.logDebug(DebugLog.TAG, StringBuilder().append(StringDecryptor.decrypt("", "")).append(placement)
                .append(StringDecryptor.decrypt("", "")).toString())

            AdShowManager.showInterstitial(placement)
        } else {
            // This branch is reached when the count difference is between 1 and maxTimes, for
            // example a remaining of 2 with a maxTimes of 3.
            DebugLog.logError(DebugLog.TAG, StringBuilder().append(StringDecryptor.decrypt("", "")).append(placement)
                .append(StringDecryptor.decrypt("", ""))
                .append(remaining)
                .append(StringDecryptor.decrypt("", ""))
                .append(maxTimes).toString())
        }
    }

    /**
     * Reads a strategy condition leniently: numbers are truncated to Int and numeric strings are
     * parsed. A missing key, null, a non-numeric string or any other type gives the default. For
     * example, 2.9 gives 2, "15" gives 15 and "abc" gives the default.
     */
    private fun Map<*, *>.condInt(key: String, default: Int): Int {
        if (!containsKey(key)) return default
        return when (val value = this[key]) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull() ?: default
            else -> default
        }
    }
}
