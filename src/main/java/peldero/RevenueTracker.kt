/*
 * Defines the contract for an ad manager that exposes one loader per ad format, can show an ad at
 * a position and reports readiness, and adds a shared revenue reporter. reportRevenue adds each
 * paid amount to ten running totals kept in MMKV, one for each threshold from 0.01 to 0.10. When a
 * total reaches its threshold, that total is logged to Firebase Analytics. It is also logged to
 * Facebook App Events if the Facebook SDK is initialized and an activity is held. The total is
 * then reset to zero.
 */
package peldero

import strings.StringDecoder2
import app.analytics.DebugLog
import app.analytics.MmkvStore
import sdk.core.AppendStringToBuilder
import sdk.core.AppendToString
import sdk.core.SdkManager

import android.app.Activity
import android.os.Bundle

import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics

abstract class RevenueTracker {

    abstract val splashLoader: AdLoader?

    abstract val rewardLoader: AdLoader?

    abstract val interstitialLoader: AdLoader?

    abstract val bannerLoader: AdLoader?

    abstract val nativeLoader: AdLoader?

    abstract fun show(activity: Activity, adPosition: String)

    abstract fun isReady(): Boolean

    var label: String? = null

    companion object {
        fun reportRevenue(amount: Double) {
            val thresholds = floatArrayOf(0.01f, 0.02f, 0.03f, 0.04f, 0.05f, 0.06f, 0.07f, 0.08f, 0.09f, 0.10f)
            val paramNames = arrayOf(
                StringDecoder2.decode("", ""),
                StringDecoder2.decode("", ""),
                StringDecoder2.decode("", ""),
                StringDecoder2.decode("", ""),
                StringDecoder2.decode("", ""),
                StringDecoder2.decode("", ""),
                StringDecoder2.decode("", ""),
                StringDecoder2.decode("", ""),
                StringDecoder2.decode("", ""),
                StringDecoder2.decode("", "")
            )
            val eventNames = arrayOf(
                StringDecoder2.decode("", ""),
                StringDecoder2.decode("", ""),
                StringDecoder2.decode("", ""),
                StringDecoder2.decode("", ""),
                StringDecoder2.decode("", ""),
                StringDecoder2.decode("", ""),
                StringDecoder2.decode("", ""),
                StringDecoder2.decode("", ""),
                StringDecoder2.decode("", ""),
                StringDecoder2.decode("", "")
            )

            // Every call updates all ten buckets independently. For example, an amount of 0.015
            // from zero brings bucket 0 to 0.015, which is at least 0.01, so it reports. Bucket 1
            // stores 0.015 because that is below 0.02. A second 0.015 lifts bucket 1 to 0.03,
            // which is then reported.
            for (i in 0 until 10) {
                // If MMKV is null, the stored total reads as 0 and nothing is saved, so a bucket
                // fires only when a single amount reaches its threshold.
                val storedRevenue = MmkvStore.mmkv?.decodeFloat(paramNames[i], 0f) ?: 0f
                val newRevenue = storedRevenue + amount.toFloat()

                if (newRevenue >= thresholds[i]) {
                    val revenueMicros = newRevenue.toDouble()

                    // 上报 Firebase
                    val params = Bundle()
                    params.putDouble(StringDecoder2.decode("", ""), revenueMicros)
                    params.putString(StringDecoder2.decode("", ""), StringDecoder2.decode("", ""))
                    Firebase.analytics.logEvent(eventNames[i], params)

                    // 上报 Facebook
                    val eventName = StringDecoder2.decode("", "") + eventNames[i]
                    // When Facebook is not initialized, only an error is logged; the bucket is
                    // still reset below, so that amount is never sent to Facebook later.
                    if (!FacebookSdk.isInitialized()) {
                        DebugLog.logError(
                            DebugLog.TAG,
                            StringDecoder2.decode("", "")
                        )
                    } else {
                        // Without a held activity the Facebook event is skipped, yet the debug
                        // line is still written and the bucket is still reset.
                        if (SdkManager.activityRef.get() != null) {
                            val fbParams = Bundle()
                            fbParams.putString(StringDecoder2.decode("", ""), StringDecoder2.decode("", ""))
                            val logger: AppEventsLogger? = SdkManager.facebookLogger
                            logger?.logEvent(eventName, revenueMicros, fbParams)
                        }
                        DebugLog.logDebug(
                            DebugLog.TAG,
                            AppendToString.appendDecoded(
                                "", "",
                                AppendStringToBuilder.appendDecoded("", "", StringBuilder(), eventName)
                                    .append(StringDecoder2.decode("", "")).append(revenueMicros)
                            )
                        )
                    }

                    // 重置计数
                    MmkvStore.mmkv?.encode(paramNames[i], 0f)
                } else {
                    // 保存新收入
                    MmkvStore.mmkv?.encode(paramNames[i], newRevenue)
                }
            }
        }
    }
}
