// Stand-in for the LevelPlay (ironSource) mediation SDK (not the real SDK): rewarded ad. loadAd() answers
// onAdLoaded on the main thread; showAd() reports the impression data, onAdDisplayed, onAdRewarded and onAdClosed.
package com.unity3d.mediation.rewarded

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo

class LevelPlayRewardedAd(private val adUnitId: String) {
    private var adListener: LevelPlayRewardedAdListener? = null
    private var loadedInfo: LevelPlayAdInfo? = null

    fun isAdReady(): Boolean = loadedInfo != null

    fun setListener(listener: LevelPlayRewardedAdListener?) {
        adListener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            val info = LevelPlayAdInfo(adUnitId, "REWARDED")
            loadedInfo = info
            adListener?.onAdLoaded(info)
        }
    }

    /**
     * The reward is given on every show. onAdRewarded always comes between onAdDisplayed and
     * onAdClosed, in one post. In the real SDK, a reward depends on the user watching the ad.
     */
    fun showAd(activity: Activity) {
        val info = loadedInfo ?: return
        loadedInfo = null
        Handler(Looper.getMainLooper()).post {
            LevelPlay.reportImpression(info)
            adListener?.onAdDisplayed(info)
            adListener?.onAdRewarded(LevelPlayReward(), info)
            adListener?.onAdClosed(info)
        }
    }
}

class LevelPlayReward

interface LevelPlayRewardedAdListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdDisplayed(adInfo: LevelPlayAdInfo)
    fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {}
    fun onAdClicked(adInfo: LevelPlayAdInfo) {}
    fun onAdClosed(adInfo: LevelPlayAdInfo) {}
    fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {}
    fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo)
}
