// Stand-in for the Google Mobile Ads SDK (AdMob, not the real SDK): the app-open ad. load() answers the load
// callback with a loaded ad; show() reports shown, impression, paid event and, later, dismissed.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAdStandIn
import com.google.android.gms.ads.StandIn

class AppOpenAd private constructor() : FullScreenAdStandIn() {
    fun show(activity: Activity) = present(null)

    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) {
            StandIn.post { callback.onAdLoaded(AppOpenAd()) }
        }
    }
}
