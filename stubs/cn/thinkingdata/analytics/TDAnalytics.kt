// Stand-in for the ThinkingData analytics SDK (not the real SDK): no server; it keeps what it is given
// (tracked events, user property calls, super properties, log switch, login, time calibration)
// in public fields so tests can check.
package cn.thinkingdata.analytics

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class TDConfig private constructor(val context: Context, val appId: String, val serverUrl: String) {
    enum class ModeEnum { NORMAL }

    var mode = ModeEnum.NORMAL
    var timeZone: TimeZone = TimeZone.getDefault()

    // An instance is known by its app id.
    val name: String get() = appId

    fun setDefaultTimeZone(zone: TimeZone) {
        timeZone = zone
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context, appId: String, serverUrl: String): TDConfig = TDConfig(context, appId, serverUrl)
    }
}

fun interface DynamicSuperPropertiesTracker {
    fun getDynamicSuperProperties(): JSONObject
}

class ThinkingAnalyticsSDK(val config: TDConfig) {
    val distinctId: String = UUID.randomUUID().toString()
    @Volatile
    var accountId: String? = null

    // (event name, properties) in the order tracked
    val trackedEvents = CopyOnWriteArrayList<Pair<String, JSONObject?>>()

    // (user_set / user_setOnce / user_add / user_append / user_uniqAppend / user_unset, properties)
    val userOperations = CopyOnWriteArrayList<Pair<String, JSONObject>>()

    fun track(eventName: String, properties: JSONObject?) {
        trackedEvents.add(eventName to properties)
    }

    fun user_set(properties: JSONObject) {
        userOperations.add("user_set" to properties)
    }

    fun user_setOnce(properties: JSONObject) {
        userOperations.add("user_setOnce" to properties)
    }

    fun user_add(properties: JSONObject) {
        userOperations.add("user_add" to properties)
    }

    fun user_append(properties: JSONObject) {
        userOperations.add("user_append" to properties)
    }

    fun user_uniqAppend(properties: JSONObject) {
        userOperations.add("user_uniqAppend" to properties)
    }

    fun user_unset(properties: JSONObject, date: Date) {
        userOperations.add("user_unset" to properties)
    }

    // The date in the instance's time zone, as events carry it.
    fun getTimeString(date: Date): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).apply { timeZone = config.timeZone }.format(date)
}

object TDAnalytics {
    @JvmField
    val sInstances = mutableMapOf<String, ThinkingAnalyticsSDK>()

    @Volatile
    var defaultInstance: ThinkingAnalyticsSDK? = null
    @Volatile
    var logEnabled = false
    @Volatile
    var calibratedTime: Long? = null
    @Volatile
    var staticSuperProperties: JSONObject? = null
    @Volatile
    var dynamicSuperPropertiesTracker: DynamicSuperPropertiesTracker? = null

    @JvmStatic
    fun init(config: TDConfig) {
        val instance = ThinkingAnalyticsSDK(config)
        sInstances[config.name] = instance
        defaultInstance = instance
    }

    @JvmStatic
    fun enableLog(enable: Boolean) {
        logEnabled = enable
    }

    @JvmStatic
    fun getDistinctId(): String? = defaultInstance?.distinctId

    @JvmStatic
    fun login(accountId: String?) {
        defaultInstance?.accountId = accountId
    }

    @JvmStatic
    fun setDynamicSuperProperties(tracker: DynamicSuperPropertiesTracker) {
        dynamicSuperPropertiesTracker = tracker
    }

    @JvmStatic
    fun setSuperProperties(properties: JSONObject) {
        staticSuperProperties = properties
    }

    @JvmStatic
    fun calibrateTime(timestamp: Long) {
        calibratedTime = timestamp
    }
}
