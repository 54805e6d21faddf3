/*
 * Loads and shows AppLovin MAX interstitials, using the load state and countdown from
 * InterstitialAdBase. loadAd stores the unit id and callback and skips the call while already
 * LOADING. Otherwise it starts the countdown and loads on the main thread, or fails at once when
 * no Activity exists. Paid revenue updates floorPrice and goes through AppLovinAdapter's revenue
 * tracking.
 */
package ads.banner

import sdk.core.SdkManager

import peldero.InterstitialAdBase
import peldero.LoadState
import peldero.AdEventReporter

import app.analytics.MainThreadExecutor
import app.analytics.DebugLog
import strings.StringDecoder

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class InterstitialAdWrapper : InterstitialAdBase() {
    var interstitialAd: MaxInterstitialAd? = null

    private fun onRevenuePaid(ad: MaxAd) {
        // floorPrice holds the revenue of the most recently paid impression.
        floorPrice = ad.revenue;
        AppLovinAdapter.trackAdRevenue(ad)
    }

    private fun loadAd() {
        interstitialAd?.loadAd()
        listener?.trackAdRequest()
    }

    override fun reloadPending() {
        // Repeats the last request with the stored id and callback. It does nothing if no id has
        // been stored.
        pendingRequestId?.let { loadAd(it, listener) }
    }

    override fun loadAd(
        adUnitId: String,
        callback: AdEventReporter?
    ) {
        pendingRequestId = adUnitId
        listener = callback

        // The id and callback were already replaced above, so a skipped call still redirects
        // reports from the load in progress to the new callback.
        if (state == LoadState.LOADING) {
            DebugLog.logDebug(DebugLog.TAG, StringDecoder.decode("", ""))
            return
        }
        startCountdown()
        setState(LoadState.LOADING)
        lastRequestTime = System.currentTimeMillis()

        if (SdkManager.activityRef.get() != null) {
            // An existing ad object is reused. One is built from pendingRequestId only when none
            // exists, and both listeners are set again on every load.
            interstitialAd = (interstitialAd ?: MaxInterstitialAd(pendingRequestId)).apply {
                this.setListener(AdEventAdapter(this@InterstitialAdWrapper))
                this.setRevenueListener { ad -> onRevenuePaid(ad) }
            }
            MainThreadExecutor.runOnMainThread { loadAd() }
        } else {
            // The countdown started above is cancelled before failure is reported, with zero as
            // the last argument.
            timer?.cancel()
            setState(LoadState.FAILED)
            val error = AdErrorCode.fromCode(AdErrorCode.CODE_FILL_FAILED_ACTIVITY_NULL)
            listener?.trackAdLoadFailed(error.message, error.code, 0)
        }
    }

    override fun showAd(adUnitId: String) {
        setAdUnitId(adUnitId)
        if (isAdReady()) {
            interstitialAd?.showAd(SdkManager.activityRef.get())
        } else {
            listener?.trackAdError(this.adUnitId, AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_AD_NOT_READY))
        }
    }

    /**
     * Returns false until an ad object has been created.
     */
    override fun isAdReady(): Boolean = interstitialAd?.isReady ?: false
}
