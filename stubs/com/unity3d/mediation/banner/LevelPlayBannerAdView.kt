// Stand-in for the LevelPlay (ironSource) mediation SDK (not the real SDK): banner view. loadAd() answers onAdLoaded
// on the main thread, then reports the impression data and onAdDisplayed.
package com.unity3d.mediation.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize

class LevelPlayBannerAdView(context: Context, private val adUnitId: String, val config: Config) : FrameLayout(context) {
    private var bannerListener: LevelPlayBannerAdViewListener? = null
    private var destroyed = false

    fun setBannerListener(listener: LevelPlayBannerAdViewListener?) {
        bannerListener = listener
    }

    /**
     * Every load succeeds with no network request. It always calls onAdLoaded and then
     * onAdDisplayed, in one main-thread post, with no onAdLoadFailed. The real SDK can fail to
     * load or to display a banner.
     */
    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            if (destroyed) return@post
            val info = LevelPlayAdInfo(adUnitId, "BANNER")
            bannerListener?.onAdLoaded(info)
            LevelPlay.reportImpression(info)
            bannerListener?.onAdDisplayed(info)
        }
    }

    fun destroy() {
        destroyed = true
    }

    class Config private constructor(val adSize: LevelPlayAdSize?) {
        class Builder {
            private var adSize: LevelPlayAdSize? = null

            fun setAdSize(adSize: LevelPlayAdSize) = apply { this.adSize = adSize }

            fun build() = Config(adSize)
        }
    }
}

interface LevelPlayBannerAdViewListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdDisplayed(adInfo: LevelPlayAdInfo) {}
    fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {}
    fun onAdClicked(adInfo: LevelPlayAdInfo) {}
    fun onAdExpanded(adInfo: LevelPlayAdInfo) {}
    fun onAdCollapsed(adInfo: LevelPlayAdInfo) {}
    fun onAdLeftApplication(adInfo: LevelPlayAdInfo) {}
}
