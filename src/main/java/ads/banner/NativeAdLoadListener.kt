/*
 * Receives native ad callbacks from the AppLovin MAX SDK and writes each outcome back into a
 * shared NativeAdPresenter. On load it stores the new ad, view and price, stops the request timer
 * and marks the state loaded. On failure it stops the timer and returns the state to idle. Both
 * load and failure timings are measured from the presenter's lastRequestTime, so that field must
 * be set when the request starts. If the presenter's timedOut flag was raised before the ad
 * arrived, the ad is shown at once and the flag cleared.
 */
package ads.banner

import peldero.AdEventReporter
import peldero.AdLoader
import peldero.LoadState
import peldero.NativeAdBase
import app.analytics.DebugLog
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView

internal class NativeAdLoadListener(
    private val nativeAd: NativeAdPresenter,
    private val eventListener: AdEventReporter?
) : MaxNativeAdListener() {
    override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView? , maxAd: MaxAd ) {
        // Destroying the previously held ad before pendingAd is overwritten keeps only one loaded
        // ad held; the destroy is skipped when no loader is set.
        nativeAd.pendingAd?.let { previousAd ->
            nativeAd.nativeAdLoader?.destroy(previousAd)
        }
        nativeAd.pendingAd = maxAd
        nativeAd.nativeAdView = nativeAdView
        nativeAd.timer?.cancel()
        nativeAd.setState( LoadState.LOADED)
        var price = maxAd.revenue
        // Fall back to a configured price when this network reports no revenue
        if ("" == maxAd.networkName && 0.0 == price) {
            price = NativeAdBase.strategyDouble
        }
        nativeAd.price = price
        eventListener?.trackAdLoaded(
            maxAd.networkName,
            AdLoader.toSeconds(System.currentTimeMillis() - nativeAd.lastRequestTime)
        )
        if (nativeAd.timedOut) {
            nativeAd.timedOut = false
            nativeAd.showAd( nativeAd.adUnitId)
        } else {
            DebugLog.logDebug(DebugLog.TAG, "" + nativeAd.adUnitId)
        }
    }

    override fun onNativeAdLoadFailed(adUnitId: String?, error: MaxError) {
        nativeAd.timer?.cancel()
        nativeAd.setState( LoadState.IDLE)
        eventListener?.trackAdLoadFailed(
            error.message,
            error.code,
            AdLoader.toSeconds(System.currentTimeMillis() - nativeAd.lastRequestTime)
        )
    }

    override fun onNativeAdClicked(maxAd: MaxAd) {
        eventListener?.trackAdClick(
            nativeAd.adUnitId,
            maxAd.networkName,
            nativeAd.floorPrice
        )
    }

    override fun onNativeAdExpired(ad: MaxAd) {
        DebugLog.logDebug(DebugLog.TAG, "")
        nativeAd.reloadPending()
    }
}
