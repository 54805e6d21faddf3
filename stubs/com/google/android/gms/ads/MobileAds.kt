// Stand-in for the Google Mobile Ads SDK (AdMob, not the real SDK): initialize() answers its listener with every
// adapter ready; openAdInspector() opens nothing and tells its listener the inspector was closed without error.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    /** How often each call was made, for tests. */
    var initializeCount = 0
    var adInspectorOpenCount = 0

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        initializeCount++
        StandIn.post {
            val status = mapOf(MobileAds::class.java.name to AdapterStatus(AdapterStatus.State.READY, 0))
            listener.onInitializationComplete(InitializationStatus(status))
        }
    }

    @JvmStatic
    fun openAdInspector(context: Context, listener: OnAdInspectorClosedListener) {
        adInspectorOpenCount++
        StandIn.post { listener.onAdInspectorClosed(null) }
    }
}

fun interface OnAdInspectorClosedListener {
    fun onAdInspectorClosed(error: AdInspectorError?)
}

class AdInspectorError(code: Int, message: String) : AdError(code, message)

/** What the stand-ins share: callbacks come on the main thread, as the SDK's do. */
internal object StandIn {
    private val main = Handler(Looper.getMainLooper())

    /** How long a full-screen ad stays up before the user closes it (after the 1 s impression report). */
    const val SHOW_MILLIS = 2_000L

    fun post(block: () -> Unit) {
        main.post(block)
    }

    fun postDelayed(delayMillis: Long, block: () -> Unit) {
        main.postDelayed(block, delayMillis)
    }

    /** The revenue of one impression: 2,000 micros of a US dollar, estimated. */
    fun paidValue() = AdValue(1, "USD", 2_000L)

    fun responseInfo() = ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter")
}
