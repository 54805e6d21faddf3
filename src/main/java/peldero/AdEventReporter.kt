/*
 * Turns the lifecycle callbacks of one ad slot (request, load success, load failure, paid
 * impression, show error, close, reward and click) into debug logs, ThinkingData events, queued
 * Event records, Adjust calls and MMKV counters. Each method reads the slot's config type,
 * adPosition and business, and several of them change shared AdSlot fields such as networkName,
 * errorMessage, createdTime, retryCount, callback and loader.showing. Load failures and one
 * show-error code relaunch adInfo.retryLoad on the main dispatcher. trackAdRevenue sets
 * AdShowManager.adShowingLock for splash, reward and native types, and trackAdClose clears it for
 * the same types. Daily counters live in one JSON DailyData record under MmkvStore.dailyDataKey,
 * which is replaced with an empty record whenever its stored date differs from today's string.
 */
package peldero

import ads.levelplay.LevelPlayAdapter
import analytics.EventLogger
import sdk.core.AdShowManager
import sdk.core.AdTypeConstants
import sdk.core.AppendIntToBuilder
import sdk.core.AppendIntToString
import sdk.core.AppendStringToBuilder
import sdk.core.AppendStringToString
import sdk.core.AppendToString
import sdk.core.CheckedStringHelper
import sdk.core.ForegroundTimeTracker
import sdk.core.ParamChecks
import sdk.core.SdkManager
import crypto.StringDecryptor
import app.report.EventReporter
import ads.AdRevenueReporter
import ack.AdStrategyManager
import ack.ApiClient
import app.analytics.DebugLog
import app.analytics.GsonHolder
import app.analytics.MmkvStore
import app.analytics.ThinkingAnalyticsHelper
import app.analytics.TimeFormat
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustEvent
import com.google.gson.Gson
import com.evlaLin.mediation.sdk.bean.DailyData
import com.evlaLin.mediation.sdk.bean.Event
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

/**
 * 广告事件上报类
 * 负责记录和上报广告的加载、填充、展示、收益、失败与关闭等事件
 */
class AdEventReporter(val adInfo: AdSlot) {

    /**
     * 记录广告请求事件
     */
    fun trackAdRequest() {
        // Logs the slot id, then sends one request event with the type name and position. The
        // event is sent only while ThinkingAnalyticsHelper.initialized is true. No slot state is
        // read or changed apart from the config.
        DebugLog.logDebug(
            DebugLog.TAG,
            AppendToString.append("", "", StringBuilder().append(adInfo.slotId))
        )
        
        // 获取广告类型标识符
        val adTypeId = adInfo.config.type.typeName
        // 获取广告位置标识
        val adPositionId = adInfo.config.adPosition
        
        // 上报广告请求事件到ThinkingData
        if (ThinkingAnalyticsHelper.initialized) {
            // A JSONException thrown by put, for example for a null name or a non-finite number,
            // is printed and the whole event is dropped. The track call is inside the try, so it
            // is skipped as well.
            try {
                // 设置事件属性
                val eventProperties = JSONObject().apply {
                    put(StringDecryptor.decrypt("", ""), adTypeId)
                    put(StringDecryptor.decrypt("", ""), adPositionId)
                }
                // 上报广告请求事件
                ThinkingAnalyticsHelper.getSdk()?.track(
                    StringDecryptor.decrypt("", ""), eventProperties
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 记录广告加载成功事件
     */
    fun trackAdLoaded(networkName: String, seconds: Int) {
        // 记录加载信息：广告标识、广告网络、加载器价格、加载时长
        val logBuilder = AppendStringToBuilder.append(
            "", "", StringBuilder().append(adInfo.slotId), networkName
        ).append(StringDecryptor.decrypt("", ""))
        // The log line includes loader?.price; a null loader appends the text null rather than
        // failing. The assignments that follow mark the slot as freshly loaded. errorMessage is
        // cleared, createdTime gets the wall-clock milliseconds, loader.showing goes back to false
        // and retryCount goes back to 0. The load callback then receives true.
        DebugLog.logDebug(
            DebugLog.TAG,
            AppendToString.append(
                "", "",
                AppendIntToBuilder.append("", "", logBuilder.append(adInfo.loader?.price), seconds)
            )
        )
        
        // 保存加载到广告的网络
        this.adInfo.networkName = networkName
        // 清空之前的错误信息
        this.adInfo.errorMessage = ""
        // 记录广告创建时间
        this.adInfo.createdTime = System.currentTimeMillis()
        // 重置加载器状态
        this.adInfo.loader?.showing = false
        // 重置重试次数
        this.adInfo.retryCount = 0
        // 回调广告加载成功
        adInfo.callback?.invoke(true)

        // 获取广告类型和位置信息，用于ThinkingData上报
        val adTypeId = adInfo.config.type.typeName
        // Type name and position are read after the callback has run, so a callback that changes
        // the config affects what is reported.
        val adPositionId = adInfo.config.adPosition
        
        // 校验关键参数
        val adAppId = CheckedStringHelper.resolveCheckedText("", "", adTypeId, "", "")
        // The argument check covers position, resolved type text and network name. Its return
        // value is not kept.
        ParamChecks.checkNotNullArgs(
            adPositionId,
            adAppId,
            "", "", networkName
        )
        
        // 上报广告加载成功事件到ThinkingData
        if (ThinkingAnalyticsHelper.initialized) {
            // Properties are type, position, network name and load seconds. The event is sent only
            // when the helper is initialized, the same gate used by trackAdRequest.
            try {
                val properties = JSONObject().apply {
                    put(StringDecryptor.decrypt("", ""), adTypeId)
                    put(StringDecryptor.decrypt("", ""), adPositionId)
                    put(StringDecryptor.decrypt("", ""), networkName)
                    put(StringDecryptor.decrypt("", ""), seconds)
                }
                ThinkingAnalyticsHelper.getSdk()?.track(
                    StringDecryptor.decrypt("", ""), properties
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 记录广告加载失败事件
     */
    fun trackAdLoadFailed(message: String, code: Int, seconds: Int) {
        // 记录加载失败信息：广告标识、错误码、错误信息、加载时长
        DebugLog.logDebug(
            DebugLog.TAG,
            AppendToString.append(
                "", "",
                AppendIntToBuilder.append(
                    "", "",
                    AppendStringToBuilder.append(
                        "", "",
                        AppendIntToBuilder.append(
                            "", "", StringBuilder().append(adInfo.slotId), code
                        ),
                        message
                    ),
                    seconds
                )
            )
        )
        // 清空加载到广告的网络，表示加载完成
        adInfo.networkName = ""
        // 保存错误信息（由错误码与错误信息组成）
        adInfo.errorMessage = AppendStringToString.append(
            "", "",
            AppendIntToBuilder.append("", "", StringBuilder(), code),
            message
        )

        // 横幅广告仅在业务类型匹配时启动任务，其他类型直接启动
        if (AdTypeConstants.BANNER == adInfo.config.type) {
            // Each retry runs in a new CoroutineScope on Dispatchers.Main. The launched job is not
            // stored, so nothing in this class cancels it. retryLoad runs on the main thread after
            // this method has returned.
            if (StringDecryptor.decrypt("", "") == adInfo.config.business) {
                CoroutineScope(Dispatchers.Main).launch {
                    adInfo.retryLoad()
                }
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                adInfo.retryLoad()
            }
        }

        // 上报广告加载失败事件到分析平台
        val adTypeId = adInfo.config.type.typeName
        // By this point networkName is empty and errorMessage holds the code followed by the
        // message, both built through the append helpers. A caller reading the slot after a
        // failure sees no network and a combined error text.
        val adPositionId = adInfo.config.adPosition
        val adAppId = CheckedStringHelper.resolveCheckedText("", "", adTypeId, "", "")
        // 校验参数
        ParamChecks.checkNotNullArgs(
            adPositionId,
            adAppId,
            "", "",
            message
        )
        
        // 上报广告加载失败事件到ThinkingData
        if (ThinkingAnalyticsHelper.initialized) {
            // Properties are type, position, seconds, error code and message. The event is sent
            // only while the helper is initialized, independent of whether a retry was launched
            // above.
            try {
                val properties = JSONObject().apply {
                    put(StringDecryptor.decrypt("", ""), adTypeId)
                    put(StringDecryptor.decrypt("", ""), adPositionId)
                    put(StringDecryptor.decrypt("", ""), seconds)
                    put(StringDecryptor.decrypt("", ""), code)
                    put(StringDecryptor.decrypt("", ""), message)
                }
                ThinkingAnalyticsHelper.getSdk()?.track(
                    StringDecryptor.decrypt("", ""), properties
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Handles a paid impression. It notifies showCallback, drops the load callback and marks the
     * loader as showing, then takes the show lock for full-screen types. Next it updates
     * per-impression counters and timestamps in MMKV and emits a type-specific ThinkingData event
     * plus a queued Event. A detailed revenue event follows. Revenue is then routed to one of
     * three destinations by business. Finally, for one network on reward ads, a second daily
     * counter is raised. realImpressionId serves both as the reported id and as the base of
     * several MMKV keys.
     */
    fun trackAdRevenue(
        realImpressionId: String, networkCode: String, amount: Double,
        currencyCode: String, placement: String, rewardType: String
    ) {

        val adTypeId = CheckedStringHelper.resolveCheckedText(
            "", "", realImpressionId, "", ""
        )
        ParamChecks.checkNotNullArgs(
            networkCode,
            adTypeId,
            "",
            "",
            currencyCode
        )
        // 拼接日志：广告标识、展示id、网络、收益
        val resolvedAdKey = AppendStringToBuilder.append(
            "", "",
            AppendStringToBuilder.append(
                "", "", StringBuilder().append(adInfo.slotId), realImpressionId
            ),
            networkCode
        )
            .append(StringDecryptor.decrypt("", ""))
            .append(amount)
            .toString()
        // The log text is slot id, impression id and network, followed by a separator and the raw
        // amount.
        DebugLog.logDebug(
            DebugLog.TAG,
            resolvedAdKey
        )

        // 通知上层广告已展示
        adInfo.showCallback?.onAdShown(realImpressionId)
        // 释放加载回调
        adInfo.callback = null
        // 标记加载器状态
        adInfo.loader?.showing = true
        // 开屏、激励、原生广告展示时加锁
        if (AdTypeConstants.SPLASH == adInfo.config.type
            || AdTypeConstants.REWARD == adInfo.config.type
            || AdTypeConstants.NATIVE == adInfo.config.type
        ) {
            // The dialog dismissal is scheduled before the lock is set. Banner and interstitial
            // impressions never change adShowingLock here. trackAdClose clears it only for these
            // same three types.
            SdkManager.scheduleDismissDialog()
            AdShowManager.adShowingLock = true
        }

        // This key is built with the same helper call as cacheAdId below and as the timestamp key
        // in trackAdClose. Example: if getDailyTimes returns 2 for it, newTimes is 3, and timesMap
        // under this key is set to 3.
        val adTypeKey = AppendStringToString.append("", "", StringBuilder(), realImpressionId)
        val currentTimes = MmkvStore.getDailyTimes(adTypeKey)
        val newTimes = currentTimes + 1

        // The stored record is compared with this string by exact equality. Any difference, not
        // only a new calendar day, discards the old record.
        val currentString = TimeFormat.currentDateTime()
        val dailyTimesMapKey = MmkvStore.dailyDataKey

        // 1. 先取出
        val jsonString = MmkvStore.getString(
            dailyTimesMapKey,
            ""
        )
        // 2. 转换回对象（如果没存过，则是 null）
        val dailyData: DailyData? =
            if (jsonString.isNotEmpty()) {
                // A stored value that is not valid JSON for DailyData makes Gson throw. Nothing in
                // this method catches that.
                Gson().fromJson(
                    jsonString,
                    DailyData::class.java
                )
            } else {
                null
            }
        // 3. 判断日期，不是今天则新建并先保存
        var finalDailyData =
            if (dailyData == null || currentString != dailyData.date) {
                // The empty record is written at once and then overwritten at step 5 with the new
                // count. After this block the stored record always carries the current date
                // string, and counts from an earlier date are gone.
                val newDailyData = DailyData(
                    date = currentString,
                    timesMap = mutableMapOf()
                )
                MmkvStore.putString(
                    dailyTimesMapKey, Gson().toJson(newDailyData)
                )
                newDailyData
            } else {
                dailyData
            }
        // 4. 更新当前广告的次数进字典
        finalDailyData.timesMap[adTypeKey] = newTimes

        // 5. 封装成 JSON 字符串并存进 MMKV
        MmkvStore.putString(
            dailyTimesMapKey, Gson().toJson(finalDailyData)
        )

        // Stores the show time in epoch seconds, with milliseconds divided by 1000 and truncated.
        // For example, 1700000000999 ms becomes 1700000000.
        MmkvStore.putLong(
            AppendStringToString.append("", "", StringBuilder(), realImpressionId),
            System.currentTimeMillis() / 1000
        )
        // The counter under a fixed prefix plus the impression id is set back to 0 on every paid
        // impression.
        MmkvStore.putInt(
            StringDecryptor.decrypt("", "") + realImpressionId, 0
        )
        // Reward and splash impressions also record a shared last-show time in seconds under one
        // fixed key. trackAdClose writes the same key again when those types close.
        if (AdTypeConstants.REWARD == adInfo.config.type || AdTypeConstants.SPLASH == adInfo.config.type) {
            MmkvStore.putLong(
                StringDecryptor.decrypt("", ""), System.currentTimeMillis() / 1000
            )
        }
        val cacheAdId = AppendStringToString.append("", "", StringBuilder(), realImpressionId)

        // Every listed type sends the same five properties: impression id, amount times 1000,
        // reward type, position and network. It also enqueues one Event. Interstitial additionally
        // counts shows and may fire an Adjust milestone, and splash and banner store their show
        // counts. Reward and native only report, and any other type does nothing in this block.
        when (adInfo.config.type) {
            AdTypeConstants.INTERSTITIAL -> {
                val positionKey = adInfo.config.adPosition
                ParamChecks.checkNotNullArgs(
                    rewardType,
                    CheckedStringHelper.resolveCheckedText(
                        "",
                        "",
                        realImpressionId,
                        "",
                        ""
                    ),
                    "",
                    "",
                    positionKey
                )
                // 上报插屏广告收益事件
                try {
                    val eventProperties = JSONObject().apply {
                        put(StringDecryptor.decrypt("", ""), realImpressionId)
                        // The amount is scaled by 1000 before being sent. For example, 0.0025 is
                        // sent as 2.5, while the queued Event below keeps the unscaled 0.0025.
                        put(StringDecryptor.decrypt("", ""), amount * 1000)
                        put(StringDecryptor.decrypt("", ""), rewardType)
                        put(StringDecryptor.decrypt("", ""), positionKey)
                        put(StringDecryptor.decrypt("", ""), networkCode)
                    }
                    ThinkingAnalyticsHelper.getSdk()?.track(
                        StringDecryptor.decrypt("", ""), eventProperties
                    )

                    // Each queued Event gets a fresh random UUID, so two reports of the same
                    // impression are not merged by id.
                    val eventId = UUID.randomUUID().toString()
                    // The timestamp comes from ApiClient.getCurrentTime whichever way
                    // useElapsedTime is set.
                    val timestamp = if (ApiClient.useElapsedTime)
                        ApiClient.getCurrentTime() 
                        else 
                        ApiClient.getCurrentTime()
                        
                    // ForegroundTimeTracker.adCount is carried in the Event's duration field as a
                    // Long. The reward type goes into adAuctionId.
                    val dayAdCount = ForegroundTimeTracker.adCount 
                    
                    // 组装事件对象
                    val adEvent = Event(
                        eventUuid = eventId,
                        eventName = StringDecryptor.decrypt("", ""),
                        eventTime = timestamp,
                        duration = dayAdCount.toLong(),
                        adScene = realImpressionId,
                        adUnitId = positionKey,
                        adNetwork = networkCode,
                        adRevenue = amount,
                        adAuctionId = rewardType
                    )
                    
                    // 将组装完成的事件加入上报队列
                    EventReporter.enqueueEvent(adEvent)
                } catch (e: JSONException) {
                    // Only JSONException is caught, so a failure while building the properties
                    // skips both the track call and the enqueue. The interstitial counter below
                    // still increments.
                    e.printStackTrace()
                }
                // 累计插屏次数
                val countKey = StringDecryptor.decrypt("", "")
                // The count is read with default 0 and incremented. The first interstitial ever
                // recorded gives 1, and the result is written back before the milestone check.
                val interstitialCount = MmkvStore.getInt(countKey, 0) + 1
                MmkvStore.putInt(StringDecryptor.decrypt("", ""), interstitialCount)
                // 按插屏次数上报 Adjust 事件，每个键只上报一次
                run {

                    // 由插屏次数生成事件键
                    val cachedLogEvent = AppendIntToString.append(
                        "", "", StringBuilder(), interstitialCount
                    )

                    // 检查该事件键是否已上报过
                    val hasLogged = MmkvStore.getBoolean(
                        cachedLogEvent,
                        false
                    )

                    // A milestone key already marked true is logged as an error and left. This
                    // keeps each count value to at most one Adjust event, even if the interstitial
                    // counter later reaches it again.
                    if (hasLogged) {
                        DebugLog.logError(
                            DebugLog.TAG,
                            AppendToString.append(
                                "", "",
                                AppendStringToBuilder.append("", "", StringBuilder(), cachedLogEvent)
                            )
                        )
                        return@run
                    }

                    // 从配置参数中查找该键对应的 Adjust Token
                    val extraParams = AdStrategyManager.extraParams
                    // Only counts that have a key in AdStrategyManager.extraParams produce an
                    // Adjust event. For example, if only the key for count 5 is configured, the
                    // fifth interstitial sends that token and marks the key. Counts 1 to 4 only
                    // log. A missing extraParams map behaves like a missing key.
                    if (extraParams != null && extraParams.containsKey(cachedLogEvent)) {

                        val adjustToken = extraParams[cachedLogEvent]
                        val event = AdjustEvent(adjustToken)

                        // 上报给 Adjust 归因
                        Adjust.trackEvent(event)

                        // The logged text is the Adjust event serialized through GsonHolder. The
                        // done flag is written only after Adjust.trackEvent returns.
                        DebugLog.logDebug(
                            DebugLog.TAG,
                            AppendToString.append(
                                "", "",
                                StringBuilder()
                                    .append(StringDecryptor.decrypt("", ""))
                                    .append(GsonHolder.toJson(event))
                            )
                        )

                        // 记录到 MMKV，标记已上报
                        MmkvStore.putBoolean(
                            cachedLogEvent,
                            true
                        )
                    } else {
                        // 没有对应的 Token，仅记录事件键
                        DebugLog.logError(
                            DebugLog.TAG,
                            AppendToString.append(
                                "", "",
                                AppendStringToBuilder.append("", "", StringBuilder(), cachedLogEvent)
                            )
                        )
                    }
                }
            }

            // Splash impressions report the same property set as interstitials. They then store
            // AdShowManager.splashShowCount, but they keep no milestone counter of their own.
            AdTypeConstants.SPLASH -> {
                val positionKey = adInfo.config.adPosition
                ParamChecks.checkNotNullArgs(
                    rewardType,
                    CheckedStringHelper.resolveCheckedText(
                        "",
                        "",
                        realImpressionId,
                        "",
                        ""
                    ),
                    "",
                    "",
                    positionKey
                )
                // 上报开屏广告收益事件
                try {
                    val splashProperties = JSONObject().apply {
                        put(StringDecryptor.decrypt("", ""), realImpressionId)
                        put(StringDecryptor.decrypt("", ""), amount * 1000)
                        put(StringDecryptor.decrypt("", ""), rewardType)
                        put(StringDecryptor.decrypt("", ""), positionKey)
                        put(StringDecryptor.decrypt("", ""), networkCode)
                    }
                    ThinkingAnalyticsHelper.getSdk()?.track(
                        StringDecryptor.decrypt("", ""), splashProperties
                    )

                    val eventId = UUID.randomUUID().toString()
                    val timestamp = if (ApiClient.useElapsedTime)
                        ApiClient.getCurrentTime() 
                        else 
                        ApiClient.getCurrentTime()
                        
                    val dayAdCount = ForegroundTimeTracker.adCount 
                    
                    // 组装事件对象
                    val adEvent = Event(
                        eventUuid = eventId,
                        eventName = StringDecryptor.decrypt("", ""),
                        eventTime = timestamp,
                        duration = dayAdCount.toLong(),
                        adScene = realImpressionId,
                        adUnitId = positionKey,
                        adNetwork = networkCode,
                        adRevenue = amount,
                        adAuctionId = rewardType
                    )
                    
                    // 将组装完成的事件加入上报队列
                    EventReporter.enqueueEvent(adEvent)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // 记录开屏计数并存入 MMKV
                val splashCount = AdShowManager.splashShowCount
                // The count is read once into splashCount, so the log and the stored value always
                // match.
                DebugLog.logDebug(
                    DebugLog.TAG,
                    AppendIntToString.append(
                        "", "",
                        AppendStringToBuilder.append("", "", StringBuilder(), realImpressionId),
                        splashCount
                    )
                )
                // cacheAdId is the same key that received the show timestamp earlier in this
                // method. On splash impressions that key ends up holding the show count.
                MmkvStore.putInt(
                    cacheAdId,
                    splashCount
                )
            }

            // Banner impressions report the same property set. They then store
            // AdShowManager.bannerShowCount under the same cacheAdId key, again replacing the
            // earlier timestamp.
            AdTypeConstants.BANNER -> {
                val positionKey = adInfo.config.adPosition
                ParamChecks.checkNotNullArgs(
                    rewardType,
                    CheckedStringHelper.resolveCheckedText(
                        "",
                        "",
                        realImpressionId,
                        "",
                        ""
                    ),
                    "",
                    "",
                    positionKey
                )
                // 上报横幅广告收益事件
                try {
                    val bannerProperties = JSONObject().apply {
                        put(StringDecryptor.decrypt("", ""), realImpressionId)
                        put(StringDecryptor.decrypt("", ""), amount * 1000)
                        put(StringDecryptor.decrypt("", ""), rewardType)
                        put(StringDecryptor.decrypt("", ""), positionKey)
                        put(StringDecryptor.decrypt("", ""), networkCode)
                    }
                    ThinkingAnalyticsHelper.getSdk()?.track(
                        StringDecryptor.decrypt("", ""), bannerProperties
                    )

                    val eventId = UUID.randomUUID().toString()
                    val timestamp = if (ApiClient.useElapsedTime)
                        ApiClient.getCurrentTime() 
                        else 
                        ApiClient.getCurrentTime()
                        
                    val dayAdCount = ForegroundTimeTracker.adCount 
                    
                    // 组装事件对象
                    val adEvent = Event(
                        eventUuid = eventId,
                        eventName = StringDecryptor.decrypt("", ""),
                        eventTime = timestamp,
                        duration = dayAdCount.toLong(),
                        adScene = realImpressionId,
                        adUnitId = positionKey,
                        adNetwork = networkCode,
                        adRevenue = amount,
                        adAuctionId = rewardType
                    )
                    
                    // 将组装完成的事件加入上报队列
                    EventReporter.enqueueEvent(adEvent)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // 记录横幅计数并存入 MMKV
                MmkvStore.putInt(
                    cacheAdId,
                    AdShowManager.bannerShowCount
                )
            }

            // Reward impressions only report in this branch. Their extra daily count happens at
            // the end of the method and only for one network.
            AdTypeConstants.REWARD -> {
                val positionKey = adInfo.config.adPosition
                ParamChecks.checkNotNullArgs(
                    rewardType,
                    CheckedStringHelper.resolveCheckedText(
                        "",
                        "",
                        realImpressionId,
                        "",
                        ""
                    ),
                    "",
                    "",
                    positionKey
                )
                // 上报激励广告收益事件
                try {
                    val rewardProperties = JSONObject().apply {
                        put(StringDecryptor.decrypt("", ""), realImpressionId)
                        put(StringDecryptor.decrypt("", ""), amount * 1000)
                        put(StringDecryptor.decrypt("", ""), rewardType)
                        put(StringDecryptor.decrypt("", ""), positionKey)
                        put(StringDecryptor.decrypt("", ""), networkCode)
                    }
                    ThinkingAnalyticsHelper.getSdk()?.track(
                        StringDecryptor.decrypt("", ""), rewardProperties
                    )

                    val eventId = UUID.randomUUID().toString()
                    val timestamp = if (ApiClient.useElapsedTime)
                        ApiClient.getCurrentTime() 
                        else 
                        ApiClient.getCurrentTime()
                        
                    val dayAdCount = ForegroundTimeTracker.adCount 
                    
                    // 组装事件对象
                    val adEvent = Event(
                        eventUuid = eventId,
                        eventName = StringDecryptor.decrypt("", ""),
                        eventTime = timestamp,
                        duration = dayAdCount.toLong(),
                        adScene = realImpressionId,
                        adUnitId = positionKey,
                        adNetwork = networkCode,
                        adRevenue = amount,
                        adAuctionId = rewardType
                    )
                    
                    // 将组装完成的事件加入上报队列
                    EventReporter.enqueueEvent(adEvent)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            // Native impressions only report in this branch. They still hold the show lock taken
            // earlier until trackAdClose releases it.
            AdTypeConstants.NATIVE -> {
                val positionKey = adInfo.config.adPosition
                ParamChecks.checkNotNullArgs(
                    rewardType,
                    CheckedStringHelper.resolveCheckedText(
                        "",
                        "",
                        realImpressionId,
                        "",
                        ""
                    ),
                    "",
                    "",
                    positionKey
                )
                // 上报原生广告收益事件
                try {
                    val nativeProperties = JSONObject().apply {
                        put(StringDecryptor.decrypt("", ""), realImpressionId)
                        put(StringDecryptor.decrypt("", ""), amount * 1000)
                        put(StringDecryptor.decrypt("", ""), rewardType)
                        put(StringDecryptor.decrypt("", ""), positionKey)
                        put(StringDecryptor.decrypt("", ""), networkCode)
                    }
                    ThinkingAnalyticsHelper.getSdk()?.track(
                        StringDecryptor.decrypt("", ""), nativeProperties
                    )

                    val eventId = UUID.randomUUID().toString()
                    val timestamp = if (ApiClient.useElapsedTime)
                        ApiClient.getCurrentTime() 
                        else 
                        ApiClient.getCurrentTime()
                        
                    val dayAdCount = ForegroundTimeTracker.adCount 
                    
                    // 组装事件对象
                    val adEvent = Event(
                        eventUuid = eventId,
                        eventName = StringDecryptor.decrypt("", ""),
                        eventTime = timestamp,
                        duration = dayAdCount.toLong(),
                        adScene = realImpressionId,
                        adUnitId = positionKey,
                        adNetwork = networkCode,
                        adRevenue = amount,
                        adAuctionId = rewardType
                    )
                    
                    // 将组装完成的事件加入上报队列
                    EventReporter.enqueueEvent(adEvent)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            else -> {}
        }
        // The detailed revenue event is gated by ThinkingAnalyticsHelper.trackEnabled, not by
        // initialized as the load events are. Both flags must be considered when changing whether
        // events are sent.
        val thinkingAdType = adInfo.config.type.typeName
        val ipComponent = thinkingAdType
        val adPositionId = adInfo.config.adPosition
        // 收益乘以1000
        val revenueInMicroUnits = amount * 1000

        // 校验参数
        val adCategoryId = CheckedStringHelper.resolveCheckedText(
            "", "", realImpressionId, "", ""
        )
        ParamChecks.checkNotNullArgs(
            ipComponent,
            adCategoryId,
            "",
            "",
            adPositionId
        )
        // Properties are impression id, type name, position, network, amount times 1000 and reward
        // type. For example, amount 0.004 is sent as 4.0.
        if (ThinkingAnalyticsHelper.trackEnabled) {
            // 上报详细广告收益事件到ThinkingData
            try {
                val detailedRevenueProperties = JSONObject().apply {
                    put(StringDecryptor.decrypt("", ""), realImpressionId)
                    put(StringDecryptor.decrypt("", ""), ipComponent)
                    put(StringDecryptor.decrypt("", ""), adPositionId)
                    put(StringDecryptor.decrypt("", ""), networkCode)
                    put(StringDecryptor.decrypt("", ""), revenueInMicroUnits)
                    put(StringDecryptor.decrypt("", ""), rewardType)
                }
                ThinkingAnalyticsHelper.getSdk()?.track(
                    StringDecryptor.decrypt("", ""), detailedRevenueProperties
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // 根据广告业务类型，使用不同的方式上报收益数据
        if (StringDecryptor.decrypt("", "") == adInfo.config.business) {
            // The three business comparisons run in order and the first match wins. The first
            // sends revenue to LevelPlayAdapter. The second reports directly to Adjust and keeps
            // per-type and cumulative totals. The third hands everything to AdRevenueReporter. A
            // business matching none of them sends revenue nowhere from this method.
            LevelPlayAdapter.trackAdRevenue(
                adInfo.config.adPosition,
                networkCode,
                amount,
                currencyCode,
                placement,
                rewardType
            )
        } else if (StringDecryptor.decrypt("", "") == adInfo.config.business) {
            // 获取广告类型ID
            val adId = adInfo.config.type.id
            // adId and dailyAdTypeKey are both config.type.id. One feeds the counter key and the
            // other feeds fromId and EventLogger.
            val dailyAdTypeKey = adInfo.config.type.id
            val positionKey = adInfo.config.adPosition
            // 校验参数
            ParamChecks.checkNotNullArgs(
                networkCode,
                CheckedStringHelper.resolveCheckedText(
                    "",
                    "",
                    positionKey,
                    "",
                    ""
                ),
                "",
                "",
                currencyCode
            )
            // 构建按广告类型计数的键
            val dailyRewardCountKey = StringBuilder()
                .append(StringDecryptor.decrypt("", ""))
                .append(dailyAdTypeKey)
                .toString()
            // 获取当前已记录的次数
            val rewardCount = MmkvStore.getInt(dailyRewardCountKey, 0) + 1

            // 更新计数
            val dailyRewardCountKey2 = StringBuilder()
                .append(StringDecryptor.decrypt("", ""))
                .append(dailyAdTypeKey)
                .toString()
            // The per-type count is read with default 0, incremented and written back. For
            // example, the first impression of a type stores 1 and the next stores 2.
            MmkvStore.putInt(dailyRewardCountKey2, rewardCount)

            // 初始化Adjust广告收益追踪对象
            val adjustAdRevenue = AdjustAdRevenue(
                StringDecryptor.decrypt("", "")
            )
            // 设置广告收益金额和币种
            adjustAdRevenue.setRevenue(
                amount,
                StringDecryptor.decrypt("", "")
            )
            // 设置广告网络
            adjustAdRevenue.setAdRevenueNetwork(networkCode)
            // 设置广告单元
            adjustAdRevenue.setAdRevenueUnit(positionKey)
            // 设置广告位置
            adjustAdRevenue.setAdRevenuePlacement(placement)
            // The revenue currency passed to setRevenue is a fixed decrypted string. The caller's
            // currencyCode goes to Adjust only as a partner parameter below. Reward type and type
            // name are sent as callback parameters.
            adjustAdRevenue.addCallbackParameter(
                StringDecryptor.decrypt("", ""),
                rewardType
            )
            // 添加回调参数：广告类型名称
            adjustAdRevenue.addCallbackParameter(
                StringDecryptor.decrypt("", ""),
                AdTypeConstants.fromId(adId)
            )
            // Partner parameters are the caller's currency code and the position used as the ad
            // unit.
            adjustAdRevenue.addPartnerParameter(
                StringDecryptor.decrypt("", ""),
                currencyCode
            )
            // 添加合作方参数：广告单元
            adjustAdRevenue.addPartnerParameter(
                StringDecryptor.decrypt("", ""),
                positionKey
            )
            // 使用Adjust追踪广告收益
            Adjust.trackAdRevenue(adjustAdRevenue)
            // 记录广告收益事件
            EventLogger.logValueEvent(adId, amount)
            // 累加收益并存入 MMKV
            val mobValue = MmkvStore.getDouble()
            // Revenue is accumulated as a double. For example, a stored 0.5 plus an amount of
            // 0.002 is written as 0.502. If MmkvStore.mmkv is null, the safe call writes nothing
            // and the total stays unchanged.
            MmkvStore.mmkv?.encode(MmkvStore.doubleKey, (mobValue + amount))

        } else if (StringDecryptor.decrypt("", "") == adInfo.config.business) {

            // 上报收益数据
            AdRevenueReporter.reportAdRevenue(
                // 广告收益金额
                amount,

                // 广告类型ID
                adInfo.config.type.id,

                // 广告单元
                adInfo.config.adPosition,

                networkCode,

                currencyCode,

                // 广告位置
                placement,

                rewardType
            )
        }


        // 网络匹配且为激励广告时，记录今日次数
        if (StringDecryptor.decrypt("", "") == networkCode && AdTypeConstants.REWARD == adInfo.config.type
        ) {
            // 1. 读取
            val countKey = StringDecryptor.decrypt("", "")
            // This path runs only for one fixed network on reward ads. It raises a separate daily
            // count under a fixed key, in addition to the per-impression count raised at the start
            // of the method.
            val currentTimes = MmkvStore.getDailyTimes(countKey)

            val timesKey = StringDecryptor.decrypt("", "")

            // 2. 更新计数
            val newCount = currentTimes + 1

            // 3. 生成当前的标准日期字符串
            val currentString = TimeFormat.currentDateTime()

            // The record written at the start of this method is read back. The date check
            // therefore normally keeps it and adds a second entry next to the per-impression one.
            // For example, a fixed-key count of 4 becomes 5.
            val dailyTimesMapKey = MmkvStore.dailyDataKey

            // 先取出
            val jsonString = MmkvStore.getString(
                dailyTimesMapKey,
                ""
            )

            // 转换回对象（如果没存过，则是 null）
            val dailyData: DailyData? =
                if (jsonString.isNotEmpty()) {
                    Gson().fromJson(
                        jsonString,
                        DailyData::class.java
                    )
                } else {
                    null
                }

            // 判断日期，不是今天则新建并先保存
            var finalDailyData =
                if (dailyData == null || currentString != dailyData.date) {
                    val newDailyData = DailyData(
                        date = currentString,
                        timesMap = mutableMapOf()
                    )
                    MmkvStore.putString(
                        dailyTimesMapKey, Gson().toJson(newDailyData)
                    )
                    newDailyData
                } else {
                    dailyData
                }

            // 4. 更新当前广告的次数进字典
            finalDailyData.timesMap[timesKey] = newCount

            // 5. 封装成 JSON 字符串并存进 MMKV
            MmkvStore.putString(
                dailyTimesMapKey, Gson().toJson(finalDailyData)
            )

        }

    }

    /**
     * Reports a failed show. It logs the slot id, impression id, error code and message, and then
     * notifies showCallback. It does not change loader.showing or the load callback.
     */
    fun trackAdError(realImpressionId: String, adError: AdErrorCode) {
        // 记录广告失败的详细信息，包括错误码和错误信息
        DebugLog.logDebug(
            DebugLog.TAG,
            AppendStringToBuilder.append(
                "", "", StringBuilder().append(adInfo.slotId), realImpressionId
            )
                .append(StringDecryptor.decrypt("", ""))
                .append(adError.code)
                .append(StringDecryptor.decrypt("", ""))
                .append(adError.message)
                .toString()
        )

        adInfo.showCallback?.onAdShowFailed(realImpressionId, adError)
        // isAdShowing is cleared only when the impression id equals one fixed decrypted value.
        // Other ids leave the tracker flag as it is.
        if (realImpressionId == StringDecryptor.decrypt("", "")
        ) {
            ForegroundTimeTracker.isAdShowing = false
        }
        // 特定错误码时启动任务
        if (adError.code == AdErrorCode.CODE_SHOW_FAILED_AD_FAIL) {
            // Only CODE_SHOW_FAILED_AD_FAIL triggers a reload, again in an untracked main-thread
            // coroutine. Other error codes are only reported.
            CoroutineScope(Dispatchers.Main).launch {
                adInfo.retryLoad()
            }
        }
        // 获取广告类型名称标识符
        val adTypeName = adInfo.config.type.typeName
        // The failure count event always runs, regardless of the code and of the initialized or
        // trackEnabled flags checked elsewhere.
        ThinkingAnalyticsHelper.trackCountEvent(
            realImpressionId,
            adError.code,
            adTypeName,
            adError.message
        )
    }

    /**
     * Order matters on close. loader.showing is cleared, and onAdClosed runs before
     * adInfo.release(). The show lock is then released for splash, reward and native. Finally the
     * close time is recorded in epoch seconds.
     */
    fun trackAdClose(realImpressionId: String, loadFailImpressionId: Boolean) {
        // 记录广告关闭事件的详细信息
        DebugLog.logDebug(
            DebugLog.TAG,
            AppendStringToBuilder.append(
                "", "", StringBuilder().append(adInfo.slotId), realImpressionId
            )
                .append(StringDecryptor.decrypt("", ""))
                .append(loadFailImpressionId)
                .toString()
        )


        // 重置加载器状态
        adInfo.loader?.showing = false
        // 回调通知广告关闭事件
        adInfo.showCallback?.onAdClosed(realImpressionId, loadFailImpressionId)

        // release runs after the callback. Any slot field the callback reads is still in its
        // pre-release state.
        adInfo.release()

        if (AdTypeConstants.SPLASH == adInfo.config.type
            || AdTypeConstants.REWARD == adInfo.config.type
            || AdTypeConstants.NATIVE == adInfo.config.type
        ) {
            // This releases the lock taken in trackAdRevenue. Splash, reward and native ads that
            // close without a prior paid impression also set it to false.
            AdShowManager.adShowingLock = false
        }

        // The same fixed-id check as in trackAdError clears ForegroundTimeTracker.isAdShowing.
        if (realImpressionId == StringDecryptor.decrypt("", "")
        ) {
            ForegroundTimeTracker.isAdShowing = false
        }

        val cacheAdId = AppendStringToString.append("", "", StringBuilder(), realImpressionId)
        // This key is built with the same helper call as in trackAdRevenue, so the close time in
        // seconds replaces whatever that impression stored there before.
        MmkvStore.putLong(
            cacheAdId,
            System.currentTimeMillis() / 1000
        )

        if (AdTypeConstants.REWARD == adInfo.config.type
            || AdTypeConstants.SPLASH == adInfo.config.type
        ) {
            // Reward and splash closes refresh the shared last-show time that trackAdRevenue also
            // writes. The stored value ends up as the later of show and close.
            MmkvStore.putLong(
                StringDecryptor.decrypt("", ""), System.currentTimeMillis() / 1000
            )
        }

    }

    /**
     * Reports a reward grant without touching slot state, callbacks or MMKV. It sends a detailed
     * event when trackEnabled is set, then a second event with only the impression id and the
     * scaled amount.
     */
    fun trackAdReward(
        realImpressionId: String,
        networkCode: String,
        amount: Double
    ) {
        DebugLog.logDebug(
            DebugLog.TAG,
            AppendStringToBuilder.append(
                "", "",
                AppendStringToBuilder.append(
                    "", "", StringBuilder().append(adInfo.slotId), realImpressionId
                ),
                networkCode
            )
                .append(StringDecryptor.decrypt("", ""))
                .append(amount)
                .toString()
        )
        val thinkingAdType = adInfo.config.type.typeName
        val ipComponent = thinkingAdType
        val adPositionId = adInfo.config.adPosition
        // 收益乘以1000
        val revenueInMicroUnits = amount * 1000

        // 校验参数
        val adCategoryId = CheckedStringHelper.resolveCheckedText(
            "", "", realImpressionId, "", ""
        )
        ParamChecks.checkNotNullArgs(
            ipComponent,
            adCategoryId,
            "",
            "",
            adPositionId
        )
        if (ThinkingAnalyticsHelper.trackEnabled) {
            // 上报详细广告收益事件到ThinkingData
            try {
                val detailedRevenueProperties = JSONObject().apply {
                    put(StringDecryptor.decrypt("", ""), realImpressionId)
                    put(StringDecryptor.decrypt("", ""), ipComponent)
                    put(StringDecryptor.decrypt("", ""), adPositionId)
                    put(StringDecryptor.decrypt("", ""), networkCode)
                    put(StringDecryptor.decrypt("", ""), revenueInMicroUnits)
                }
                ThinkingAnalyticsHelper.getSdk()?.track(
                    StringDecryptor.decrypt("", ""), detailedRevenueProperties
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // This event is not gated by trackEnabled. The getSdk()?.track safe call skips it only
        // when no SDK object is returned, and a JSONException is printed and drops it.
        try {
            val paidRevenueProperties = JSONObject().apply {
                put(StringDecryptor.decrypt("", ""), realImpressionId)
                put(StringDecryptor.decrypt("", ""), revenueInMicroUnits)
            }
            ThinkingAnalyticsHelper.getSdk()?.track(
                StringDecryptor.decrypt("", ""), paidRevenueProperties
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Reports a click with the same detailed event shape as trackAdReward, with networkName as the
     * network. For one fixed network on reward ads, it also raises the same fixed-key daily count
     * that trackAdRevenue raises.
     */
    fun trackAdClick(realImpressionId: String, networkName: String, revenue: Double) {
        DebugLog.logDebug(
            DebugLog.TAG,
            AppendStringToBuilder.append(
                "", "",
                AppendStringToBuilder.append(
                    "", "", StringBuilder().append(adInfo.slotId), realImpressionId
                ),
                networkName
            )
                .append(StringDecryptor.decrypt("", ""))
                .append(revenue)
                .toString()
        )
        val thinkingAdType = adInfo.config.type.typeName
        val ipComponent = thinkingAdType
        val adPositionId = adInfo.config.adPosition
        // 收益乘以1000
        val revenueInMicroUnits = revenue * 1000

        // 校验参数
        val adCategoryId = CheckedStringHelper.resolveCheckedText(
            "", "", realImpressionId, "", ""
        )
        ParamChecks.checkNotNullArgs(
            ipComponent,
            adCategoryId,
            "",
            "",
            adPositionId
        )
        // Properties are impression id, type name, position, network name and revenue times 1000.
        // For example, revenue 0.01 is sent as 10.0.
        if (ThinkingAnalyticsHelper.trackEnabled) {
            // 上报详细广告收益事件到ThinkingData
            try {
                val detailedRevenueProperties = JSONObject().apply {
                    put(StringDecryptor.decrypt("", ""), realImpressionId)
                    put(StringDecryptor.decrypt("", ""), ipComponent)
                    put(StringDecryptor.decrypt("", ""), adPositionId)
                    put(StringDecryptor.decrypt("", ""), networkName)
                    put(StringDecryptor.decrypt("", ""), revenueInMicroUnits)
                }
                ThinkingAnalyticsHelper.getSdk()?.track(
                    StringDecryptor.decrypt("", ""), detailedRevenueProperties
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // 网络匹配且为激励广告时，记录今日次数
        if (StringDecryptor.decrypt("", "") == networkName && AdTypeConstants.REWARD == adInfo.config.type
        ) {
            // 1. 读取
            val countKey = StringDecryptor.decrypt("", "")
            // The count comes from getDailyTimes under a fixed key and is stored back one higher.
            // For example, 2 becomes 3. A click and a paid impression on the same network
            // therefore both add to this count.
            val currentTimes = MmkvStore.getDailyTimes(countKey)

            val timesKey = StringDecryptor.decrypt("", "")

            // 2. 更新计数
            val newCount = currentTimes + 1

            // 3. 生成当前的标准日期字符串
            val currentString = TimeFormat.currentDateTime()

            // The same DailyData record is used as in trackAdRevenue. A date string that differs
            // from the stored one wipes every entry, including per-impression counts, before this
            // count is written.
            val dailyTimesMapKey = MmkvStore.dailyDataKey

            // 先取出
            val jsonString = MmkvStore.getString(
                dailyTimesMapKey,
                ""
            )

            // 转换回对象（如果没存过，则是 null）
            val dailyData: DailyData? =
                if (jsonString.isNotEmpty()) {
                    Gson().fromJson(
                        jsonString,
                        DailyData::class.java
                    )
                } else {
                    null
                }

            // 判断日期，不是今天则新建并先保存
            var finalDailyData =
                if (dailyData == null || currentString != dailyData.date) {
                    val newDailyData = DailyData(
                        date = currentString,
                        timesMap = mutableMapOf()
                    )
                    MmkvStore.putString(
                        dailyTimesMapKey, Gson().toJson(newDailyData)
                    )
                    newDailyData
                } else {
                    dailyData
                }

            // 4. 更新当前广告的次数进字典
            finalDailyData.timesMap[timesKey] = newCount

            // 5. 封装成 JSON 字符串并存进 MMKV
            MmkvStore.putString(
                dailyTimesMapKey, Gson().toJson(finalDailyData)
            )
        }
    }

}
