// Stand-in for the Google Mobile Ads SDK (AdMob, not the real SDK): the native ad and the views it is shown in.
// Its impression and paid event are reported once a NativeAdView holding it is on screen (attached to a window).
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.StandIn

class NativeAd internal constructor(private var adListener: AdListener?) {
    /**
     * The texts are fixed in this stub, whereas a real native ad carries the advertiser's own
     * assets.
     */
    val headline: String? = "Stand-in native ad"
    val body: String? = "Native ad served by the AdMob stand-in"
    val callToAction: String? = "Open"
    val icon: Image? = null
    val price: String? = null
    val store: String? = null
    val starRating: Double? = null
    val advertiser: String? = null
    val mediaContent: MediaContent? = MediaContent()
    val responseInfo: ResponseInfo? = StandIn.responseInfo()
    private var paidListener: OnPaidEventListener? = null
    private var impressed = false
    private var destroyed = false

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        paidListener = listener
    }

    fun destroy() {
        destroyed = true
        adListener = null
        paidListener = null
    }

    internal fun reportImpression() {
        if (impressed || destroyed) return
        impressed = true
        adListener?.onAdImpression()
        paidListener?.onPaidEvent(StandIn.paidValue())
    }

    abstract class Image {
        abstract val drawable: Drawable?
    }

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}

class NativeAdOptions private constructor() {
    class Builder {
        fun build() = NativeAdOptions()
    }
}

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var mediaContent: MediaContent? = null
}

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var mediaView: MediaView? = null
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    var priceView: View? = null
    var starRatingView: View? = null
    var storeView: View? = null
    var advertiserView: View? = null
    private var nativeAd: NativeAd? = null

    fun setNativeAd(ad: NativeAd) {
        nativeAd = ad
        if (isAttachedToWindow) ad.reportImpression()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        nativeAd?.reportImpression()
    }
}
