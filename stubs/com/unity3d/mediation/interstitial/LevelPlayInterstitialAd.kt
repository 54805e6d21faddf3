// Stand-in for the LevelPlay (ironSource) mediation SDK (not the real SDK): interstitial ad. loadAd() answers
// onAdLoaded on the main thread; showAd() reports the impression data, onAdDisplayed and onAdClosed.
package com.unity3d.mediation.interstitial

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo

class LevelPlayInterstitialAd(private val adUnitId: String) {
    private var adListener: LevelPlayInterstitialAdListener? = null
    private var loadedInfo: LevelPlayAdInfo? = null

    val isAdReady: Boolean
        get() = loadedInfo != null

    fun setListener(listener: LevelPlayInterstitialAdListener?) {
        adListener = listener
    }

    /**
     * Every load succeeds with no network request. onAdLoaded comes after a main-thread post, and
     * onAdLoadFailed is never called. The real SDK loads over the network and can fail.
     */
    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            val info = LevelPlayAdInfo(adUnitId, "INTERSTITIAL")
            loadedInfo = info
            adListener?.onAdLoaded(info)
        }
    }

    fun showAd(activity: Activity) {
        val info = loadedInfo ?: return
        loadedInfo = null
        Handler(Looper.getMainLooper()).post {
            LevelPlay.reportImpression(info)
            adListener?.onAdDisplayed(info)
            adListener?.onAdClosed(info)
        }
    }
}

interface LevelPlayInterstitialAdListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdDisplayed(adInfo: LevelPlayAdInfo)
    fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {}
    fun onAdClicked(adInfo: LevelPlayAdInfo) {}
    fun onAdClosed(adInfo: LevelPlayAdInfo) {}
    fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {}
}
