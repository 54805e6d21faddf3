// Stand-in for the Google Mobile Ads SDK (AdMob, not the real SDK): the native ad loader. loadAd() hands a native
// ad to the forNativeAd listener, then answers onAdLoaded on the ad listener.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdLoader private constructor(
    private val nativeListener: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener?
) {
    fun loadAd(request: AdRequest) {
        StandIn.post {
            nativeListener?.onNativeAdLoaded(NativeAd(adListener))
            adListener?.onAdLoaded()
        }
    }

    class Builder(context: Context, adUnitId: String) {
        private var nativeListener: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { nativeListener = listener }

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun withNativeAdOptions(options: NativeAdOptions) = this

        fun build() = AdLoader(nativeListener, adListener)
    }
}
