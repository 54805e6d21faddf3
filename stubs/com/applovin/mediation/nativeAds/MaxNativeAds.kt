// Stand-in for the AppLovin MAX SDK (not the real SDK): native ads. loadAd() answers onNativeAdLoaded on the main
// thread (no view, as for a manual layout); render() fills the view and reports the paid impression.
package com.applovin.mediation.nativeAds

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError

class MaxNativeAd {
    var isExpired = false
}

abstract class MaxNativeAdListener {
    open fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {}
    open fun onNativeAdLoadFailed(adUnitId: String?, error: MaxError) {}
    open fun onNativeAdClicked(ad: MaxAd) {}
    open fun onNativeAdExpired(ad: MaxAd) {}
}

class MaxNativeAdLoader(private val adUnitId: String) {
    private var adListener: MaxNativeAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    val renderedAds = mutableListOf<MaxAd>()
    val destroyedAds = mutableListOf<MaxAd>()
    var loadCount = 0

    fun setNativeAdListener(listener: MaxNativeAdListener?) {
        adListener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener?) {
        revenueListener = listener
    }

    fun loadAd() {
        loadCount++
        Handler(Looper.getMainLooper()).post {
            adListener?.onNativeAdLoaded(null, MaxAd(adUnitId, MaxAdFormat.NATIVE, nativeAd = MaxNativeAd()))
        }
    }

    fun render(adView: MaxNativeAdView, ad: MaxAd?): Boolean {
        if (ad == null) return false
        renderedAds.add(ad)
        revenueListener?.onAdRevenuePaid(ad)
        return true
    }

    fun destroy(ad: MaxAd?) {
        if (ad != null) destroyedAds.add(ad)
    }
}

class MaxNativeAdViewBinder private constructor(val layoutResourceId: Int, val viewIds: Map<String, Int>) {

    class Builder(private val layoutResourceId: Int) {
        private val viewIds = LinkedHashMap<String, Int>()

        fun setTitleTextViewId(id: Int) = apply { viewIds["title"] = id }
        fun setBodyTextViewId(id: Int) = apply { viewIds["body"] = id }
        fun setAdvertiserTextViewId(id: Int) = apply { viewIds["advertiser"] = id }
        fun setIconImageViewId(id: Int) = apply { viewIds["icon"] = id }
        fun setMediaContentViewGroupId(id: Int) = apply { viewIds["media"] = id }
        fun setOptionsContentViewGroupId(id: Int) = apply { viewIds["options"] = id }
        fun setStarRatingContentViewGroupId(id: Int) = apply { viewIds["starRating"] = id }
        fun setCallToActionButtonId(id: Int) = apply { viewIds["callToAction"] = id }
        fun build() = MaxNativeAdViewBinder(layoutResourceId, viewIds)
    }
}

/** The native ad view: inflates the binder's layout into itself. */
class MaxNativeAdView(val binder: MaxNativeAdViewBinder, context: Context) : FrameLayout(context) {
    init {
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true)
    }
}
