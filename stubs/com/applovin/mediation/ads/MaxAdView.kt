// Stand-in for the AppLovin MAX SDK (not the real SDK): the banner view. loadAd() answers onAdLoaded on the main
// thread and then reports the paid impression through the revenue listener.
package com.applovin.mediation.ads

import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.sdk.AppLovinSdk

class MaxAdView(private val adUnitId: String?) : FrameLayout(AppLovinSdk.currentContext) {
    private var adListener: MaxAdViewAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private var destroyed = false

    fun setListener(listener: MaxAdViewAdListener?) {
        adListener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener?) {
        revenueListener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            if (destroyed) return@post
            val ad = MaxAd(adUnitId ?: "", MaxAdFormat.BANNER)
            adListener?.onAdLoaded(ad)
            revenueListener?.onAdRevenuePaid(ad)
        }
    }

    fun destroy() {
        destroyed = true
    }
}
