/*
 * Sends analytics events to a lazily created ThinkingData SDK instance, and also hands identifiers
 * to Adjust and queued ad revenue events to EventReporter. getSdk builds the instance on first use
 * from SdkManager.loadConfig, and every track method reaches the SDK through it. Those calls use
 * ?. on the result, so events are dropped while no usable config exists. initSdk calls
 * SdkManager.initAdjust on both of its branches, after adding the distinct id as an Adjust global
 * callback parameter when analytics is configured. Each event method builds a JSONObject whose
 * keys come from StringDecryptor and prints, rather than rethrows, a JSONException.
 */
package app.analytics

import StringDecoder.StringDecryptor
import android.content.Context
import android.content.ContextWrapper
import android.text.TextUtils
import app.billing.PurchaseReporter
import ack.ApiClient
import ack.NetworkMonitor
import app.report.EventReporter
import cn.thinkingdata.analytics.TDAnalytics
import cn.thinkingdata.analytics.TDConfig
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK
import com.adjust.sdk.Adjust
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.Event
import com.evlaLin.mediation.sdk.bean.ThinkingConfig
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.TimeZone
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject
import sdk.core.ForegroundTimeTracker
import sdk.core.SdkManager

/**
 * Singleton state shared by all callers; sdk stays null until initSdk runs with a config whose
 * app_id and server_url are both non-empty.
 */
object ThinkingAnalyticsHelper {
    /**
     * A plain field that Java callers read directly; null means getSdk will try to initialize
     * again on its next call.
     */
    @JvmField
    var sdk: ThinkingAnalyticsSDK? = null
    @JvmField
    var initialized = false
    /**
     * Only trackEvent and trackCountEvent check this flag; every other event method sends
     * regardless of it.
     */
    @JvmField
    var trackEnabled = false

    /**
     * Passed to TDAnalytics through setDynamicSuperProperties in initSdk, so these values are read
     * again when events are sent instead of being fixed at init.
     */
    fun commonProperties(context: Context): JSONObject {
        val properties = JSONObject()
        try {
            // Passing false for daylight asks for the standard-time short name, so the value does
            // not switch with daylight saving.
            properties.put(StringDecryptor.decrypt("", ""), TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
            properties.put(StringDecryptor.decrypt("", ""), EvlaLinSdk.getSDKVersionName(context))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // If a put throws, the entries added before it are still returned.
        return properties
    }

    fun getSdk(): ThinkingAnalyticsSDK? {
        // Initialization is attempted on every call while sdk is null, so a config that is missing
        // now is retried on the next event.
        if (sdk == null) {
            try {
                val config = SdkManager.loadConfig()
                if(config != null && config.ta_config != null) {
                    val activity = SdkManager.activityRef.get()
                    // The current activity is preferred as the context; when activityRef yields
                    // null, the application is used instead.
                    if (activity != null) {
                        initSdk(activity, config.ta_config)
                    } else {
                        initSdk(SdkManager.application, config.ta_config)
                    }
                }
            } catch (e: java.lang.Exception) {
                // Any exception from loading the config or initializing is printed and sdk stays
                // null, so this call returns null.
                e.printStackTrace()
            }
        }
        return sdk
    }

    /**
     * Initializes TDAnalytics only when config has both app_id and server_url; in either case
     * SdkManager.initAdjust is called, so Adjust starts even without analytics.
     */
    fun initSdk(context: ContextWrapper, config: ThinkingConfig?) {
        if (config != null && !TextUtils.isEmpty(config.app_id)
            && !TextUtils.isEmpty(config.server_url)) {
            // Both values are trimmed, so stray whitespace in the config does not reach TDConfig.
            val taConfig = TDConfig.getInstance(context,
                config.app_id.trim(),
                config.server_url.trim())
            // The SDK default zone comes from a fixed id, not the device; the device zone reaches
            // events through commonProperties.
            taConfig.setDefaultTimeZone(TimeZone.getTimeZone(StringDecryptor.decrypt("", "")))
            taConfig.mode = TDConfig.ModeEnum.NORMAL
            TDAnalytics.init(taConfig)
            // The instance is looked up by the config name after init, so sdk is only as present
            // as TDAnalytics made it.
            sdk = TDAnalytics.sInstances[taConfig.name]
            DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))

            TDAnalytics.enableLog(SdkManager.verboseLog)
            // The TDAnalytics distinct id is added to Adjust before SdkManager.initAdjust runs a
            // few lines below.
            Adjust.addGlobalCallbackParameter(
                StringDecryptor.decrypt("", ""),
                TDAnalytics.getDistinctId()
            )

            SdkManager.initAdjust()

            val deviceId = DeviceIdentity.getDeviceIdentifier()
            // An empty device identifier skips both the Adjust parameter and the login, leaving
            // events under the distinct id only.
            if(!TextUtils.isEmpty(deviceId)) {
                DebugLog.logDebug(DebugLog.TAG,StringDecryptor.decrypt("", "") + deviceId)
                Adjust.addGlobalCallbackParameter(StringDecryptor.decrypt("", ""), deviceId)
                TDAnalytics.login(deviceId)
            }

            //设置动态公共属性
            TDAnalytics.setDynamicSuperProperties { commonProperties(context) }
        } else {
            // Without usable config only a log line is written, but Adjust is still started.
            val log = StringDecryptor.decrypt("", "")
            DebugLog.logDebug(DebugLog.TAG, log)
            SdkManager.initAdjust()
        }
    }

    /**
     * Returns early when trackEnabled is false; otherwise sends name and loginId as two properties
     * of one event.
     */
    fun trackEvent(name: String, loginId: String) {
        if(!trackEnabled) {
            return
        }
        try {
            val properties = JSONObject()
            properties.put(StringDecryptor.decrypt("", ""), name)
            properties.put(StringDecryptor.decrypt("", ""), loginId)
            getSdk()?.track(StringDecryptor.decrypt("", ""), properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    // A purchase of the product (billing callers name it trackPurchaseEvent).
    fun trackPurchaseEvent(product: String, orderId: String, flag: Boolean) = trackStateEvent(product, orderId, flag)

    /**
     * Through trackPurchaseEvent, loginId receives the order id and action the purchase flag.
     */
    fun trackStateEvent(component: String, loginId: String, action: Boolean) {
        val properties = JSONObject()
        try {
            properties.put(StringDecryptor.decrypt("", ""), component)
            properties.put(StringDecryptor.decrypt("", ""), action)
            properties.put(StringDecryptor.decrypt("", ""), loginId)
            getSdk()?.track(StringDecryptor.decrypt("", ""), properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    // A product the purchase flow starts with (EvlaLinSdk.purchase names it markProduct).
    fun markProduct(productId: String, value: Boolean) = trackBoolEvent(productId, value)

    /**
     * Reached through markProduct with a product id as name. The track call sits outside the try,
     * so if a put throws the event is still sent with the entries added so far.
     */
    fun trackBoolEvent(name: String, value : Boolean) {
        val properties = JSONObject()
        try {
            properties.put(StringDecryptor.decrypt("", ""), name)
            properties.put(StringDecryptor.decrypt("", ""), value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecryptor.decrypt("", ""), properties)
    }

    /**
     * errorCode and errorMsg are added only when isDecode is false; for example, isDecode true
     * with errorCode 5 sends four properties and drops the 5.
     */
    fun trackResultEvent(eventType : String, result : Boolean, isDecode : Boolean, tag : String, errorCode : Int, errorMsg : String) {
        val properties = JSONObject()
        try {
            properties.put(StringDecryptor.decrypt("", ""), eventType)
            properties.put(StringDecryptor.decrypt("", ""), result)
            properties.put(StringDecryptor.decrypt("", ""), tag)
            properties.put(StringDecryptor.decrypt("", ""), isDecode)
            if(!isDecode) {
                properties.put(StringDecryptor.decrypt("", ""), errorCode)
                properties.put(StringDecryptor.decrypt("", ""), errorMsg)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecryptor.decrypt("", ""), properties)
    }

    /**
     * Keeps the last reported flag in MmkvStore as -1 for none, 1 for true or 0 for false, and
     * calls user_set only when nothing is stored or the state changed. Example: stored 1 and state
     * false writes 0 and reports false; stored 1 and state true sends nothing.
     */
    fun setUserFlag(state : Boolean) {
        val properties = JSONObject()
        val oldState = MmkvStore.getInt(StringDecryptor.decrypt("", ""),-1)
        if(oldState == -1) {
            MmkvStore.putInt(StringDecryptor.decrypt("", ""),if(state) 1 else 0)
            properties.put(StringDecryptor.decrypt("", ""),state)
            getSdk()?.user_set(properties)
        } else if (oldState == 1 && state || oldState == 0 && !state) {
            //状态不变,不上报
        } else {
            MmkvStore.putInt(StringDecryptor.decrypt("", ""),if(state) 1 else 0)
            properties.put(StringDecryptor.decrypt("", ""),state)
            getSdk()?.user_set(properties)
        }
    }

    /**
     * JvmStatic lets Java call this as a static method without INSTANCE. It is gated by
     * trackEnabled like trackEvent; action is sent as an Int and value as a String.
     */
    @JvmStatic
    fun trackCountEvent(category: String, action: Int, label: String, value: String) {
        if (!trackEnabled) {
            return
        }
        try {
            val properties = JSONObject()
            properties.put(StringDecryptor.decrypt("", ""), category)
            properties.put(StringDecryptor.decrypt("", ""), label)
            properties.put(StringDecryptor.decrypt("", ""), action)
            properties.put(StringDecryptor.decrypt("", ""), value)
            getSdk()?.track(StringDecryptor.decrypt("", ""), properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends name and success on every call; trackIntEvent forwards to this method with the same
     * arguments.
     */
    fun trackCodeEvent(code: Int, name: String, message: String, success: Boolean) {
        val properties = JSONObject()
        try {
            properties.put(StringDecryptor.decrypt("", ""), name)
            properties.put(StringDecryptor.decrypt("", ""), success)
            // the code and message are only added on failure
            if (!success) {
                properties.put(StringDecryptor.decrypt("", ""), code)
                properties.put(StringDecryptor.decrypt("", ""), message)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecryptor.decrypt("", ""), properties)
    }

    fun trackIntEvent(code: Int, name: String, message: String, success: Boolean) = trackCodeEvent(code, name, message, success)

    /**
     * Sends an ad revenue event, then queues an Event for EventReporter. Every exception is caught
     * here, so a revenue string that BigDecimal cannot parse skips both the track call and the
     * queuing.
     */
    fun trackAdRevenue(
        revenue: Double,
        currency: Int,
        adType: String,
        thirdAppName: String,
        placement: String,
        adjustKey: String,
        flowPoint: String
    ) {
        val properties = JSONObject()
        try {
            properties.put(StringDecryptor.decrypt("", ""), adType)
            properties.put(StringDecryptor.decrypt("", ""), thirdAppName)
            properties.put(StringDecryptor.decrypt("", ""), placement)
            properties.put(StringDecryptor.decrypt("", ""), currency)
            // Scaled by 1000 for this property only; 0.5 is sent as 500.0 while the queued Event
            // keeps revenue unscaled.
            properties.put(StringDecryptor.decrypt("", ""), revenue * 1000)
            properties.put(StringDecryptor.decrypt("", ""),adjustKey)
            properties.put(StringDecryptor.decrypt("", ""),flowPoint)

            val callbackParams = PurchaseReporter.callbackParams
            var revenueDouble = 0.00
            // The revenue stored for thirdAppName is rounded to two places; a stored "1.235"
            // becomes 1.24 under HALF_UP. A missing key leaves 0.00 and adds no property, while a
            // present key with a null value adds 0.0.
            if(callbackParams.containsKey(thirdAppName)) {
                val revenueStr = callbackParams[thirdAppName]
                revenueDouble = if(revenueStr != null) {
                    BigDecimal(revenueStr).setScale(2,
                        RoundingMode.HALF_UP).toDouble()
                } else 0.00

                // Sent to TDAnalytics as a Float, while the queued Event carries the Double.
                properties.put(StringDecryptor.decrypt("", ""),revenueDouble.toFloat())
            }

            getSdk()?.track(StringDecryptor.decrypt("", ""), properties)
            //报告收益
            val source = when (currency) {
                1 -> StringDecryptor.decrypt("", "")
                2 -> StringDecryptor.decrypt("", "")
                else -> StringDecryptor.decrypt("", "")
            }
            // A random UUID gives each queued event its own id.
            val message = UUID.randomUUID().toString()
            val useElapsedTime = ApiClient.useElapsedTime
            val currentTime = ApiClient.getCurrentTime()
            val adCount = ForegroundTimeTracker.adCount
            // Event fields are filled from differently named values: the ad count goes in
            // duration, thirdAppName in productId, placement in productName, adType in orderId,
            // adjustKey in currency and flowPoint in orderPId.
            val event = Event(
                eventUuid = message,
                eventName = StringDecryptor.decrypt("", ""),
                eventTime = currentTime,
                duration = adCount.toLong(),
                productId = thirdAppName,
                productName = placement,
                productType = source,
                orderId = adType,
                productUsd = revenueDouble,
                revenueLocal = revenue,
                currency = adjustKey,
                orderPId = flowPoint
            )
            // Queued even when getSdk returned null, because the track call above only skips
            // itself.
            EventReporter.enqueueEvent(event)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds network availability and a formatted current time to code, desc, flowPoint and result.
     */
    fun trackStatusEvent(code : Int, desc : String, flowPoint: String, result: Boolean) {
        val properties = JSONObject()
        try {
            properties.put(StringDecryptor.decrypt("", ""), desc)
            properties.put(StringDecryptor.decrypt("", ""), result)
            properties.put(StringDecryptor.decrypt("", ""), code)
            properties.put(StringDecryptor.decrypt("", ""), flowPoint)
            // Comparing with true treats a null LiveData value as unavailable.
            val networkState = if(NetworkMonitor.networkAvailable.value == true)
                StringDecryptor.decrypt("", "") else StringDecryptor.decrypt("", "")
            properties.put(StringDecryptor.decrypt("", ""), networkState)
            properties.put(StringDecryptor.decrypt("", ""), TimeFormat.currentTime())
            getSdk()?.track(StringDecryptor.decrypt("", ""), properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
