// Stand-in for the Google Mobile Ads SDK (AdMob, not the real SDK): the rewarded ad. load() answers the load
// callback with a loaded ad; show() reports shown, impression, paid event, the reward and, later, dismissed.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAdStandIn
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.StandIn

class RewardedAd private constructor() : FullScreenAdStandIn() {
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) = present(listener)

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            StandIn.post { callback.onAdLoaded(RewardedAd()) }
        }
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

class RewardItem
