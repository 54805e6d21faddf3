package com.evlaLin.mediation.sdk

import app.analytics.DebugLog
import app.analytics.ThinkingAnalyticsHelper
import cn.thinkingdata.analytics.TDAnalytics
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK
import decoder.StringDecryptor.decrypt
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

object StatisticsUtils {

    @JvmField
    val USER_ADD = decrypt("", "")
    @JvmField
    val USER_APPEND = decrypt("", "")
    @JvmField
    val USER_UNIQ_APPEND = decrypt("", "")
    @JvmField
    val USER_SET_ONCE = decrypt("", "")
    @JvmField
    val USER_SET = decrypt("", "")
    @JvmField
    val USER_UNSET = decrypt("", "")

    private val eventCache = mutableListOf<HashMap<String, String>>()

    private fun processUserEvent(
        analyticsSDK: ThinkingAnalyticsSDK, userType: String, jsonStr: String
    ) {
        try {
            val jsonObject = JSONObject(jsonStr)
            when (userType) {
                USER_SET_ONCE -> {
                    analyticsSDK.user_setOnce(jsonObject)
                }

                USER_APPEND -> {
                    analyticsSDK.user_append(jsonObject)
                }

                USER_ADD -> {
                    analyticsSDK.user_add(jsonObject)
                }

                USER_SET -> {
                    analyticsSDK.user_set(jsonObject)
                }

                USER_UNIQ_APPEND -> {
                    analyticsSDK.user_uniqAppend(jsonObject)
                }

                USER_UNSET -> {
                    analyticsSDK.user_unset(jsonObject, Date())
                }

                else -> {
                    analyticsSDK.track(userType, jsonObject)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun checkStatistCache(analyticsSDK: ThinkingAnalyticsSDK) {
        //过滤非法数据
        val legalDataList = mutableListOf<HashMap<String, String>>()
        eventCache.forEach {
            val userType = it[decrypt("", "")]
            val input = it[decrypt("", "")]
            if (!userType.isNullOrBlank() && !input.isNullOrBlank()) {
                legalDataList.add(it)
            }
        }


        legalDataList.forEachIndexed { _, it ->
            val userType = it[decrypt("", "")]
            val input = it[decrypt("", "")]
            // 简单数据校验
            if (!userType.isNullOrBlank() && !input.isNullOrBlank()) {
                processUserEvent(analyticsSDK, userType, input)
            }
        }
        eventCache.clear()

    }

    private fun cacheEvent(eventPair: Pair<String, String>) {
        val eventHashMap = hashMapOf(
            decrypt("", "") to eventPair.first,
            decrypt("", "") to eventPair.second
        )
        eventCache.add(eventHashMap)
    }

    fun getThinkingAnalyticsSDK(): ThinkingAnalyticsSDK? {
        return ThinkingAnalyticsHelper.getSdk()
    }


    // 用户行为统计
    fun trackUserEvent(userType: String, jsonStr: String) {
        if (jsonStr.isBlank()) return
        val analyticsSDK = getThinkingAnalyticsSDK()
        if (analyticsSDK != null) {
            checkStatistCache(analyticsSDK)
            processUserEvent(analyticsSDK, userType, jsonStr)
            return
        } else {
            cacheEvent(userType to jsonStr)
        }
    }

    // 单事件统计
    fun trackEvent(key: String, jsonStr: String) {
        if (jsonStr.isBlank()) return
        val analyticsSDK = getThinkingAnalyticsSDK()
        if (analyticsSDK != null) {
            checkStatistCache(analyticsSDK)
            val sdk = ThinkingAnalyticsHelper.getSdk()
            if (sdk != null) {
                try {
                    sdk.track(key, JSONObject(jsonStr))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                return
            }
        }
        cacheEvent(key to jsonStr)
    }

    // 单事件统计
    fun trackEvent(key: String) {
        trackEvent(key, JSONObject().toString())
    }

    // 添加公共属性
    fun setSuperProperties(jsonStr: String) {
        try {
            val properties = JSONObject(jsonStr)
            TDAnalytics.setSuperProperties(properties)
        } catch (e: Exception) {
            DebugLog.logDebug(DebugLog.TAG, decrypt("", "") + jsonStr)
        }
    }

    // 根据时间戳获得因用统计中所需的格式时间
    fun getTimeByTimeMillis(millis: Long): String {
        val date = Date(millis)
        return ThinkingAnalyticsHelper.getSdk()?.getTimeString(date) ?: ""
    }

    // 根据date获得因用统计中所需的格式时间
    fun getTimeByDate(date: Date): String {
        return ThinkingAnalyticsHelper.getSdk()?.getTimeString(date) ?: ""
    }
}
