// Stand-in for the ironSource/LevelPlay mediation SDK (not the real SDK): native ads. loadAd() answers onAdLoaded on
// the main thread; NativeAdLayout.registerNativeAdViews (the show) reports the impression data and onAdImpression.
package com.ironsource.mediationsdk.ads.nativead

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdInfo

/**
 * Loads here always succeed. After a main-thread post, loadAd sets the fixed texts above and a new
 * AdInfo, leaves icon null and calls onAdLoaded; it never calls onAdLoadFailed. The real SDK
 * fetches an ad over the network, and that load can fail.
 */
class LevelPlayNativeAd private constructor(
    private val placementName: String?,
    private val listener: LevelPlayNativeAdListener?
) {
    var title: String? = null
    var body: String? = null
    var advertiser: String? = null
    var callToAction: String? = null
    var icon: Image? = null
    var adInfo: AdInfo? = null
    private var destroyed = false

    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            if (destroyed) return@post
            title = "Native ad"
            body = "Native ad body"
            advertiser = "Advertiser"
            callToAction = "Install"
            val info = AdInfo()
            adInfo = info
            listener?.onAdLoaded(this, info)
        }
    }

    fun destroyAd() {
        destroyed = true
    }

    internal fun reportImpression() {
        val info = adInfo ?: AdInfo()
        LevelPlay.reportImpression(
            LevelPlayAdInfo(placementName ?: "", "NATIVE", info.auctionId ?: "", info.adNetwork ?: "", info.revenue ?: 0.0)
        )
        listener?.onAdImpression(this, info)
    }

    class Image(val drawable: Drawable?)

    class Builder {
        private var placementName: String? = null
        private var listener: LevelPlayNativeAdListener? = null

        fun withActivity(activity: Activity?) = this

        fun withPlacementName(placementName: String?) = apply { this.placementName = placementName }

        fun withListener(listener: LevelPlayNativeAdListener?) = apply { this.listener = listener }

        fun build() = LevelPlayNativeAd(placementName, listener)
    }
}

interface LevelPlayNativeAdListener {
    fun onAdLoaded(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?)
    fun onAdLoadFailed(nativeAd: LevelPlayNativeAd?, error: IronSourceError?)
    fun onAdClicked(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?)
    fun onAdImpression(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?)
}

/** The layout root a native ad is shown in; registerNativeAdViews is the show. */
class NativeAdLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    var titleView: View? = null
    var bodyView: View? = null
    var iconView: View? = null
    var mediaView: LevelPlayMediaView? = null
    var callToActionView: View? = null

    fun registerNativeAdViews(nativeAd: LevelPlayNativeAd) {
        nativeAd.reportImpression()
    }
}

class LevelPlayMediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr)
