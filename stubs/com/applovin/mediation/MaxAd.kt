// Stand-in for the AppLovin MAX SDK (not the real SDK): the ad, format, error, reward and listener types
// this project uses. Ads made by the stand-in loaders carry a fixed network name and revenue.
package com.applovin.mediation

import com.applovin.mediation.nativeAds.MaxNativeAd

class MaxAd(
    val adUnitId: String,
    val format: MaxAdFormat,
    val networkName: String = "AppLovin",
    val revenue: Double = 0.01,
    val placement: String? = null,
    val nativeAd: MaxNativeAd? = null
)

class MaxAdFormat(val label: String, val displayName: String) {
    companion object {
        @JvmField val BANNER = MaxAdFormat("BANNER", "Banner")
        @JvmField val INTERSTITIAL = MaxAdFormat("INTER", "Interstitial")
        @JvmField val REWARDED = MaxAdFormat("REWARDED", "Rewarded")
        @JvmField val APP_OPEN = MaxAdFormat("APPOPEN", "App Open")
        @JvmField val NATIVE = MaxAdFormat("NATIVE", "Native")
    }
}

class MaxError(val code: Int, val message: String)

class MaxReward

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String?, error: MaxError)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
}

interface MaxRewardedAdListener : MaxAdListener {
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
}

interface MaxAdViewAdListener : MaxAdListener {
    fun onAdExpanded(ad: MaxAd)
    fun onAdCollapsed(ad: MaxAd)
}

fun interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd)
}
