/*
 * Keeps ad-strategy state in one singleton: built-in default strategies seeded at init, per-scene
 * configs read from a cached JSON list, and flags taken from one strategy's condition map.
 * syncStrategies fills sceneConfigs and calls findStrategy for each scene; findStrategy reuses a
 * saved choice or makes a weighted pick. One scene's pick goes to applyConditions, which sets the
 * flags, thresholds, time range and allowed event names. fetchStrategies uses isLoading to refuse
 * overlapping loads; syncRemoteConfig clears that flag, fetches, then waits on ReadyWaiter.
 * logEvent sends revenue events to Firebase only when their prefixed name appears in
 * firebaseEvents.
 */
package ack

import sdk.core.AppendStringToBuilder
import sdk.core.AppendStringToString
import sdk.core.AppendToString
import sdk.core.ConsentFlowAction
import sdk.core.SdkManager
import app.analytics.DebugLog
import app.analytics.GsonHolder
import app.analytics.MmkvStore
import app.analytics.WeightedPicker
import app.analytics.ThinkingAnalyticsHelper
import android.os.Bundle
import android.text.TextUtils
import cn.thinkingdata.analytics.TDAnalytics
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.gson.Gson
import com.squareup.moshi.Types
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.AdStrategyConfig
import com.evlaLin.mediation.sdk.bean.Strategy
import crypto.StringDecryptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AdStrategyManager {
    var debugEnabled = false
    /**
     * These four values are written only by applyConditions, each time from the condition map or
     * its fallback default.
     */
    var openLogEnabled = false
    var interstitialEnabled = false
    var rewardEnabled = false
    var thresholdValue = 0

    /**
     * Keyed by strategy id and filled with defaults in init, so getStrategy and the fallback in
     * applyConditions have entries before any remote data arrives.
     */
    val strategies = mutableMapOf<String, Strategy>()

    /**
     * Set in init, then overwritten by applyConditions; getAbGroup maps it to a group label.
     */
    var adSdkType: String

    /**
     * Always three items: init and applyConditions both fall back to [0, 2, 100].
     */
    var rateThresholds: List<Int>

    /**
     * Always two items, with [0, 30] as the fallback in both init and applyConditions.
     */
    var timeRange: List<Int>

    /**
     * Holds "top_sub" names built by parseSceneKeys; logEvent sends an event only when its
     * prefixed name is in this list.
     */
    var firebaseEvents: List<String>

    /**
     * Stays null until a non-blank raw value arrives; a later blank value keeps the previous map
     * instead of clearing it.
     */
    var extraParams: LinkedHashMap<String, String>? = null

    /**
     * Like extraParams, this is replaced only when a non-blank raw value arrives.
     */
    var sceneRates: Map<String, Double>? = null

    var readyCallback: ConsentFlowAction? = null

    /**
     * Splits the text into entries, then splits each entry once into key and value. Entries with
     * no pair separator are dropped. For a repeated key the last value wins, but it keeps the
     * position of the first one in the LinkedHashMap.
     */
    fun parseKeyValueMap(data: String): LinkedHashMap<String, String> {
        return data.split(Regex(StringDecryptor.decrypt("", "")))
            .filter { it.isNotEmpty() }
            .mapNotNull {
                // A limit of 2 lets the value itself contain the pair separator.
                val pair = it.split(Regex(StringDecryptor.decrypt("", "")), 2)
                if (pair.size == 2) pair[0] to pair[1] else null
            }
            .toMap(LinkedHashMap())
    }

    /**
     * Unlike parseKeyValueMap, these splits use the separators as literal text, not as regex.
     * Entries whose value does not parse as a Double are dropped, and a repeated key keeps its
     * last value.
     */
    fun parseWeightMap(data: String): Map<String, Double> {
        val params = data.split(StringDecryptor.decrypt("", ""))
            .filter { it.isNotEmpty() }
            .flatMap {
                it.split(StringDecryptor.decrypt("", ""), limit = 2).let { p ->
                    if (p.size != 2) emptyList() else {
                        val (s, e) = p
                        // A value of "0.5" is kept as 0.5; "abc" gives null, so the entry is
                        // dropped.
                        e.toDoubleOrNull()?.let { value -> listOf(s to value) } ?: emptyList()
                    }
                }
            }.toMap()
        return params
    }

    /**
     * Each group holds one top name and a list of sub names, and every sub becomes "top_sub". A
     * group with top x and subs a and b gives ["x_a", "x_b"]. Blank input, or any exception while
     * parsing, gives an empty list.
     */
    fun parseSceneKeys(data: String): List<String> {
        if (data.isBlank()) return emptyList()
        return try {
            data.trim()
                .split(StringDecryptor.decrypt("", ""))
                .flatMap { part ->
                    part.trim().takeIf { it.isNotEmpty() }?.let { item ->
                        val segs = item.split(StringDecryptor.decrypt("", ""), limit = 2)
                        // Groups without the top/sub separator add nothing.
                        if (segs.size != 2) return@flatMap emptyList<String>()
                        val top = segs[0].trim()
                        val bottom = segs[1].trim()
                        // A group with an empty top or an empty sub list is skipped, so a name
                        // like "_a" is never built.
                        if (top.isEmpty() || bottom.isEmpty()) return@flatMap emptyList<String>()

                        bottom.split(StringDecryptor.decrypt("", ""))
                            .mapNotNull { sub ->
                                sub.trim().takeIf { it.isNotEmpty() }?.let { "${top}_$it" }
                            }
                    } ?: emptyList()
                }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Filled by syncStrategies and keyed by scene_name; a later item with the same scene_name
     * replaces the earlier one. syncStrategies never clears it, so a scene missing from a newer
     * list keeps its old config.
     */
    val sceneConfigs = mutableMapOf<String, AdStrategyConfig>()

    /**
     * Set by fetchStrategies before it starts a load. Within this object it is cleared only in
     * syncRemoteConfig.
     */
    var isLoading = false
    var lastSyncTime = 0L
    var isReady = false

    /**
     * These fallbacks match the defaults that applyConditions uses, so readers get the same values
     * before and after a condition map with missing keys.
     */
    init {
        strategies.clear()
        strategies[StringDecryptor.decrypt("", "")] = Strategy(
            mutableMapOf(
                StringDecryptor.decrypt("", "") to 3,
                StringDecryptor.decrypt("", "") to StringDecryptor.decrypt(
                    "",
                    ""
                ),
                StringDecryptor.decrypt("", "") to 5,
                StringDecryptor.decrypt("", "") to 9999,
                StringDecryptor.decrypt("", "") to true
            ),
            0,
            100,
            ""
        )
        strategies[StringDecryptor.decrypt("", "")] = Strategy(
            mutableMapOf(
                StringDecryptor.decrypt("", "") to 4,
                StringDecryptor.decrypt("", "") to 5,
                StringDecryptor.decrypt("", "") to 2,
                StringDecryptor.decrypt("", "") to 30
            ),
            0,
            100,
            ""
        )
        strategies[StringDecryptor.decrypt("", "")] = Strategy(
            mutableMapOf(
                StringDecryptor.decrypt("", "") to 6,
                StringDecryptor.decrypt("", "") to 5,
                StringDecryptor.decrypt("", "") to 2,
                StringDecryptor.decrypt("", "") to 30
            ),
            0,
            100,
            ""
        )

        strategies[StringDecryptor.decrypt("", "")] = Strategy(
            mutableMapOf(
                StringDecryptor.decrypt("", "") to 5,
                StringDecryptor.decrypt("", "") to 5,
                StringDecryptor.decrypt("", "") to 3,
                StringDecryptor.decrypt("", "") to 30
            ),
            0,
            100,
            ""
        )

        strategies[StringDecryptor.decrypt("", "")] = Strategy(
            mutableMapOf(
                StringDecryptor.decrypt("", "") to 0,
                StringDecryptor.decrypt("", "") to 30,
                StringDecryptor.decrypt("", "") to 5,
                StringDecryptor.decrypt("", "") to 180,
                StringDecryptor.decrypt("", "") to 30,
            ),
            0,
            100,
            ""
        )

        strategies[StringDecryptor.decrypt("", "")] = Strategy(
            mutableMapOf(
                StringDecryptor.decrypt(
                    "",
                    ""
                ) to 3,
                StringDecryptor.decrypt("", "") to 5,
                StringDecryptor.decrypt("", "") to 9999
            ),
            0,
            100,
            ""
        )
        strategies[StringDecryptor.decrypt("", "")] = Strategy(
            mutableMapOf(
                StringDecryptor.decrypt(
                    "",
                    ""
                ) to 3,
                StringDecryptor.decrypt("", "") to 5,
                StringDecryptor.decrypt("", "") to 20,
            ),
            0,
            100,
            ""
        )
        strategies[StringDecryptor.decrypt("", "")] = Strategy(
            mutableMapOf(
                StringDecryptor.decrypt(
                    "",
                    ""
                ) to 3,
                StringDecryptor.decrypt("", "") to 5,
                StringDecryptor.decrypt(
                    "",
                    ""
                ) to 20
            ),
            0,
            100,
            ""
        )

        // Its sdk-type value reads the loaded config's default_sdk_type once, when the object
        // initialises; if that is null, a fixed name is used.
        strategies[StringDecryptor.decrypt("", "")] = Strategy(
            mutableMapOf(
                StringDecryptor.decrypt("", "") to true,
                StringDecryptor.decrypt("", "") to false,
                StringDecryptor.decrypt("", "") to 0,
                StringDecryptor.decrypt("", "") to false,
                StringDecryptor.decrypt("", "") to false,
                StringDecryptor.decrypt("", "") to (SdkManager.loadConfig()?.ad_config?.default_sdk_type
                    ?: StringDecryptor.decrypt("", ""))
            ),
            1,
            100,
            ""
        )
        strategies[StringDecryptor.decrypt("", "")] = Strategy(
            mutableMapOf(
                StringDecryptor.decrypt("", "") to 15
            ),
            0,
            100,
            ""
        )
        adSdkType = StringDecryptor.decrypt("", "")
        rateThresholds = listOf(0, 2, 100)
        timeRange = listOf(0, 30)
        firebaseEvents = listOf()
    }

    /**
     * 获取策略
     */
    fun getStrategy(strategyId: String): Strategy? {
        return strategies[strategyId]
    }

    /**
     * Uses the given strategy, or the built-in default entry when the argument is null. If neither
     * has ad_cond, nothing changes. Each flag below is always reassigned, so a key missing from
     * the map resets that flag to its default. extraParams, sceneRates and firebaseEvents instead
     * keep their old values when their raw text is blank.
     */
    fun applyConditions(current: Strategy?) {
        val cond = ((current ?: getStrategy(
            StringDecryptor.decrypt(
                "",
                ""
            )
        ))?.ad_cond) ?: return
        openLogEnabled = cond.asBoolean(StringDecryptor.decrypt("", ""), true)
        interstitialEnabled = cond.asBoolean(StringDecryptor.decrypt("", ""), false)
        rewardEnabled = cond.asBoolean(
            StringDecryptor.decrypt("", ""), false
        )
        thresholdValue = cond.asInt(StringDecryptor.decrypt("", ""), 0)
        // The fallback calls SdkManager.loadConfig() again on every run, so it follows the current
        // config.
        adSdkType = cond.asString(StringDecryptor.decrypt(
            "",
            ""
        ), SdkManager.loadConfig()?.ad_config?.default_sdk_type
            ?: StringDecryptor.decrypt("", ""))
        // These two values belong to ThinkingAnalyticsHelper, so a condition map also turns that
        // helper's tracking on or off.
        ThinkingAnalyticsHelper.trackEnabled = cond.asBoolean(
            StringDecryptor.decrypt("", ""), false
        )
        ThinkingAnalyticsHelper.initialized = cond.asBoolean(
            StringDecryptor.decrypt("", ""), false
        )
        val adsWeChatIdRaw =
            cond.asString(StringDecryptor.decrypt("", ""), "")
        if (adsWeChatIdRaw.isNotBlank()) {
            extraParams = parseKeyValueMap(adsWeChatIdRaw)
        }

        val adsWeChatWeb =
            cond.asString(StringDecryptor.decrypt("", ""), "")
        if (adsWeChatWeb.isNotBlank()) {
            sceneRates = parseWeightMap(adsWeChatWeb)
        }

        var valueStr =
            cond.asString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
        var dividers = valueStr.split(Regex(StringDecryptor.decrypt("", "")))
        // Each of the three parts falls back on its own. Parts 5, x and 50 give [5, 2, 50]; two or
        // four parts give [0, 2, 100].
        rateThresholds = if (dividers.size == 3) {
            val a = dividers[0].toIntOrNull() ?: 0
            val b = dividers[1].toIntOrNull() ?: 2
            val c = dividers[2].toIntOrNull() ?: 100
            listOf(a, b, c)
        } else {
            listOf(0, 2, 100) // 默认值，当切割数据长度不一致
        }
        valueStr = cond.asString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
        dividers = valueStr.split(Regex(StringDecryptor.decrypt("", "")))
        // Same rule with two parts: parts 10 and an empty string give [10, 30].
        timeRange = if (dividers.size == 2) {
            val a = dividers[0].toIntOrNull() ?: 0
            val b = dividers[1].toIntOrNull() ?: 30
            listOf(a, b)
        } else {
            listOf(0, 30) // 默认的
        }
        val valueStr2 =
            cond.asString(StringDecryptor.decrypt("", ""), "")
        if (valueStr2.isNotBlank()) {
            firebaseEvents = parseSceneKeys(valueStr2)
        }
        // SDK logging follows the condition map, while the analytics log follows
        // SdkManager.verboseLog and not the map.
        EvlaLinSdk.setOpenLog(openLogEnabled)
        TDAnalytics.enableLog(SdkManager.verboseLog)
        // Indexing here relies on rateThresholds and timeRange having just been set to three and
        // two items.
        DebugLog.logDebug(StringDecryptor.decrypt("", "") + openLogEnabled
                + StringDecryptor.decrypt("", "") + interstitialEnabled
                + StringDecryptor.decrypt("", "") + thresholdValue
                + StringDecryptor.decrypt("", "") + ThinkingAnalyticsHelper.initialized
                + StringDecryptor.decrypt("", "") + ThinkingAnalyticsHelper.trackEnabled
                + StringDecryptor.decrypt("", "") + extraParams
                + StringDecryptor.decrypt("", "") + rateThresholds[0]
                + StringDecryptor.decrypt("", "") + rateThresholds[1]
                + StringDecryptor.decrypt("", "") + rateThresholds[2]
                + StringDecryptor.decrypt("", "") + timeRange[0]
                + StringDecryptor.decrypt("", "") + timeRange[1]
                + StringDecryptor.decrypt("", "") + sceneRates)

    }

    /**
     * The flag is set before the coroutine starts, so a second call made before the flag is
     * cleared returns at once. Each call launches on a new Main-dispatcher scope.
     */
    fun fetchStrategies(uuid: String) {
        if (isLoading) {
            DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
            return
        }
        isLoading = true
        CoroutineScope(Dispatchers.Main).launch {
            AdStrategyLoader(uuid).load()
        }
    }

    /**
     * What registerSdkListener runs (it has set [isLoading], which [fetchStrategies] checks): the fetch, once
     * the user's uuid is known (else the login starts it); [ReadyWaiter] waits for it and calls [readyCallback].
     */
    suspend fun syncRemoteConfig() {
        // Clears the flag first; otherwise the fetchStrategies call below would see the flag still
        // set and skip the load.
        isLoading = false
        val uuid = AckUtils.TokenStore.getToken()
        // With no token yet, no fetch starts here, but the method still suspends in
        // ReadyWaiter.waitReady().
        if (uuid.isNotBlank()) {
            fetchStrategies(uuid)
        }
        ReadyWaiter.waitReady()
    }

    /**
     * A missing or empty cached string returns before anything changes. Otherwise every cached
     * scene is stored, a strategy is picked for it, and the ids of the picks are collected. One
     * particular scene also drives applyConditions.
     */
    fun syncStrategies() {
        val jsonString = MmkvStore.getString(StringDecryptor.decrypt("", ""), "")
        if (TextUtils.isEmpty(jsonString)) {
            return
        }
        val type = Types.newParameterizedType(
            List::class.java,
            AdStrategyConfig::class.java
        )
        val adapter = ApiClient.moshi.adapter<List<AdStrategyConfig>>(type)
        val list = adapter.fromJson(jsonString)
        val strategyIdList = ArrayList<String>()
        list?.forEach { item ->
            sceneConfigs[item.scene_name] = item
            DebugLog.logDebug(
                DebugLog.TAG,
                StringDecryptor.decrypt("", "") + item.scene_name +
                        StringDecryptor.decrypt("", "") + item
            )
            // 收集当前场景选中的策略 id
            val selectedStrategy = findStrategy(item.scene_name)
            selectedStrategy?.strategy_id?.let { strategyIdList.add(it) }

            // A null pick still calls applyConditions, which then falls back to the built-in
            // default strategy.
            if (StringDecryptor.decrypt("", "") == item.scene_name) {
                applyConditions(current = selectedStrategy)
            }
        }

        // 对 id 列表排序
        val sortedIds = strategyIdList.sorted()

        // The try covers only building and reporting the id list.
        try {
            val idsJson = Gson().toJson(sortedIds)

            // 若与本地缓存不同则上报用户属性
            if (idsJson != MmkvStore.getString(StringDecryptor.decrypt("", ""), "")) {
                val uniqAppendObj = JSONObject()
                val jsonArray = JSONArray()
                sortedIds.forEach { jsonArray.put(it) }
                uniqAppendObj.put(StringDecryptor.decrypt("", ""), jsonArray)

                // 上报到 ThinkingAnalytics 的用户属性（uniq_append）
                ThinkingAnalyticsHelper.getSdk()?.user_uniqAppend(uniqAppendObj)

                // 更新本地缓存
                MmkvStore.putString(StringDecryptor.decrypt("", ""), idsJson)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
    }

    /**
     * Returns null when the scene is unknown or has no strategies. A saved id is reused while it
     * is still in the list, so the same scene keeps its strategy across syncs. Otherwise a
     * weighted pick by rate is made and saved.
     */
    fun findStrategy(scene: String): Strategy? {
        if (!sceneConfigs.containsKey(scene)) return null
        val config = sceneConfigs[scene]
        val list = config?.strategy
        if (list.isNullOrEmpty()) return null
        // 当前用户选中的策略 id（如果存在且仍有效，则直接返回）
        val prefKey = StringDecryptor.decrypt("", "") + scene
        val savedId = MmkvStore.getString(prefKey, "")
        if (savedId.isNotBlank()) {
            for (strategy in list) {
                if (strategy.strategy_id == savedId) return strategy
            }
        }
        // 如果没有缓存的策略id或者缓存的策略id在新的列表中不存在，就重新利用rate计算一下
        val weights = list.map { it.rate }
        // The seed joins a stored value with a digest of the scene name, so scenes that share that
        // stored value still get different seeds.
        var haxID = MmkvStore.getString(StringDecryptor.decrypt("", ""), "")
        haxID += RequestSigner.digestHex(scene)
        val idx = WeightedPicker.pickWeightedIndex(haxID, weights)
        // If the index is out of range, nothing is saved and null is returned; the next call will
        // try the pick again.
        if (idx in list.indices) {
            val picked = list[idx]
            // 记住当前场景选中的 strategy id
            AppendStringToString.appendStringAsString(
                "",
                "",
                StringBuilder(),
                scene
            ).let { key ->
                MmkvStore.putString(key, picked.strategy_id)
            }
            return picked
        }
        return null
    }

    /**
     * For two particular sdk types, the result is one of two labels chosen by whether the
     * lowercased Adjust network equals a given name. A blank network always gives the second
     * label. Any other type is returned unchanged.
     */
    fun getAbGroup(): String {
        val sdkType = adSdkType
        if (sdkType == StringDecryptor.decrypt("", "")) {
            val current = SdkManager.getAdjustNetwork()
            if (current.isNotBlank() && StringDecryptor.decrypt("", "") == current.lowercase()) {
                return StringDecryptor.decrypt("", "")
            }
            return StringDecryptor.decrypt("", "")
        }
        if (sdkType == StringDecryptor.decrypt("", "")) {
            val current = SdkManager.getAdjustNetwork()
            if (current.isNotBlank() && StringDecryptor.decrypt("", "") == current.lowercase()) {
                return StringDecryptor.decrypt("", "")
            }
            return StringDecryptor.decrypt("", "")
        }
        return adSdkType
    }

    /**
     * The timeRange property already makes a JVM getter named getTimeRange, so this function needs
     * a different JVM name to avoid a signature clash.
     */
    @JvmName("timeRangeList")
    fun getTimeRange(): List<Int> {
        return timeRange
    }

    /**
     * Builds the event name from tag and sends it only if that name is in firebaseEvents. The
     * optional event parameter is added only when it is non-blank.
     */
    fun logEvent(
        tag: String?,
        provider: String,
        value: Double,
        currency: String,
        event: String?
    ) {
        val prefixedEvent =
            AppendStringToString.appendStringAsString("", "", StringBuilder(), tag)
        if (firebaseEvents.contains(prefixedEvent)) {
            val params = Bundle().apply {
                putString(StringDecryptor.decrypt("", ""), tag)
                putString(StringDecryptor.decrypt("", ""), provider)
                putDouble(StringDecryptor.decrypt("", ""), value)
                putString(StringDecryptor.decrypt("", ""), currency)
                if (!event.isNullOrBlank()) {
                    putString(StringDecryptor.decrypt("", ""), event)
                }
            }
            Firebase.analytics.logEvent(prefixedEvent, params)
            DebugLog.logDebug(
                DebugLog.TAG, AppendToString.appendToString("", "",StringBuilder()
                    .append(StringDecryptor.decrypt("", ""))
                    .append(prefixedEvent)
                    .append('=')
                    .append(GsonHolder.toJson(params.toString()))
                )
            )
        } else {
            // Names outside the allowed list are only logged as errors; nothing is sent to
            // Firebase.
            DebugLog.logError(
                DebugLog.TAG, AppendToString.appendToString("", "", AppendStringToBuilder.appendStringToBuilder(
                    "", "",StringBuilder(), prefixedEvent)
                ))
        }
    }
}

/**
 * Numbers are truncated, so 2.9 gives 2. Numeric strings are parsed, and anything else gives the
 * default.
 */
fun Map<String, Any>.asInt(key: String, default: Int): Int {
    return (this[key] as? Number)?.toInt()
        ?: (this[key] as? String)?.toIntOrNull()
        ?: default
}

/**
 * toBooleanStrictOrNull accepts only "true" and "false" exactly, so "True" or "1" gives the
 * default.
 */
fun Map<String, Any>.asBoolean(key: String, default: Boolean): Boolean {
    return (this[key] as? Boolean)
        ?: (this[key] as? String)?.toBooleanStrictOrNull()
        ?: default
}

/** 取值转为字符串，key 不存在或等于空值标记时返回默认值 */
fun Map<String, Any>.asString(key: String, default: String): String {
    if (!containsKey(key)) return default
    // A key that is present but maps to null becomes the text "null", which is returned unless it
    // equals the marker.
    val value = this[key].toString()
    return if (value == StringDecryptor.decrypt("", "")) default else value
}
