// Stand-in for the Google Mobile Ads SDK (AdMob, not the real SDK): the interstitial ad. load() answers the load
// callback with a loaded ad; show() reports shown, impression, paid event and, later, dismissed.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAdStandIn
import com.google.android.gms.ads.StandIn

class InterstitialAd private constructor() : FullScreenAdStandIn() {
    fun show(activity: Activity) = present(null)

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            StandIn.post { callback.onAdLoaded(InterstitialAd()) }
        }
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
