// Stand-in for the Google Mobile Ads SDK (AdMob, not the real SDK): the request, size, value, error and callback
// types that the loaders use.
package com.google.android.gms.ads

import android.content.Context

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        /**
         * The height is fixed at 50 here, whereas the real SDK works out the adaptive banner
         * height from the width and the device.
         */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

/** A paid event: [valueMicros] of [currencyCode]; [precisionType] 0 unknown, 1 estimated, 2 publisher, 3 precise. */
class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long)

fun interface OnPaidEventListener {
    fun onPaidEvent(value: AdValue)
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: com.google.android.gms.ads.rewarded.RewardItem)
}

class ResponseInfo(val mediationAdapterClassName: String?)

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}

    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}

    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}

    open fun onAdImpression() {}

    open fun onAdShowedFullScreenContent() {}
}

abstract class AdListener {
    open fun onAdClicked() {}

    open fun onAdClosed() {}

    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}

    open fun onAdImpression() {}

    open fun onAdLoaded() {}

    open fun onAdOpened() {}
}

/** A full-screen ad: show() reports shown, impression, paid event, reward (rewarded only) and, later, dismissed. */
abstract class FullScreenAdStandIn {
    @JvmField
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var paidListener: OnPaidEventListener? = null
    val responseInfo: ResponseInfo = StandIn.responseInfo()

    fun setFullScreenContentCallback(callback: FullScreenContentCallback?) {
        fullScreenContentCallback = callback
    }

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        paidListener = listener
    }

    /**
     * Nothing is drawn here, and dismissal comes by itself after StandIn.SHOW_MILLIS, whereas the
     * real ad is dismissed when the user closes it.
     */
    protected fun present(reward: OnUserEarnedRewardListener?) {
        val callback = fullScreenContentCallback
        StandIn.post {
            callback?.onAdShowedFullScreenContent()
            callback?.onAdImpression()
            paidListener?.onPaidEvent(StandIn.paidValue())
            reward?.onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem())
            StandIn.postDelayed(StandIn.SHOW_MILLIS) { callback?.onAdDismissedFullScreenContent() }
        }
    }
}

class VideoController {
    var videoLifecycleCallbacks: VideoLifecycleCallbacks? = null

    abstract class VideoLifecycleCallbacks
}

class MediaContent {
    val videoController = VideoController()

    fun hasVideoContent() = false
}
