// Stand-in for the AppLovin MAX SDK (not the real SDK): interstitial, rewarded and app-open ads. loadAd() answers
// onAdLoaded on the main thread; showAd() reports displayed, revenue paid, reward (rewarded only) and hidden.
package com.applovin.mediation.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener

/** What the three full-screen stand-ins share: one loaded ad at a time, consumed by a show. */
abstract class MaxFullscreenAd internal constructor(private val adUnitId: String?, private val format: MaxAdFormat) {
    internal var adListener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    internal var loadedAd: MaxAd? = null

    fun setRevenueListener(listener: MaxAdRevenueListener?) {
        revenueListener = listener
    }

    /**
     * Loading always succeeds in this stub and onAdLoadFailed is never called, whereas the real
     * SDK reports failures such as no fill through it.
     */
    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            val ad = MaxAd(adUnitId ?: "", format)
            loadedAd = ad
            adListener?.onAdLoaded(ad)
        }
    }

    internal fun show() {
        val ad = loadedAd ?: return
        loadedAd = null
        Handler(Looper.getMainLooper()).post {
            adListener?.onAdDisplayed(ad)
            revenueListener?.onAdRevenuePaid(ad)
            (adListener as? MaxRewardedAdListener)?.onUserRewarded(ad, MaxReward())
            adListener?.onAdHidden(ad)
        }
    }
}

class MaxInterstitialAd(adUnitId: String?) : MaxFullscreenAd(adUnitId, MaxAdFormat.INTERSTITIAL) {
    val isReady: Boolean
        get() = loadedAd != null

    fun setListener(listener: MaxAdListener?) {
        adListener = listener
    }

    /**
     * The activity is ignored here; the real SDK presents the ad in it.
     */
    fun showAd(activity: Activity?) = show()
}

class MaxAppOpenAd(adUnitId: String) : MaxFullscreenAd(adUnitId, MaxAdFormat.APP_OPEN) {
    val isReady: Boolean
        get() = loadedAd != null

    fun setListener(listener: MaxAdListener?) {
        adListener = listener
    }

    fun showAd() = show()
}

class MaxRewardedAd private constructor(adUnitId: String?) : MaxFullscreenAd(adUnitId, MaxAdFormat.REWARDED) {
    fun isReady(): Boolean = loadedAd != null

    fun setListener(listener: MaxRewardedAdListener?) {
        adListener = listener
    }

    fun showAd(activity: Activity?) = show()

    companion object {
        private val instances = HashMap<String?, MaxRewardedAd>()

        @JvmStatic
        fun getInstance(adUnitId: String?): MaxRewardedAd = instances.getOrPut(adUnitId) { MaxRewardedAd(adUnitId) }
    }
}
