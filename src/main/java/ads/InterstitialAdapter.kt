/*
 * Loads and shows a single Google interstitial ad, tracking progress through the LoadState
 * inherited from InterstitialAdBase. loadAd refuses overlapping requests, starts the countdown and
 * passes results to InterstitialLoadCallback, which stores the ad. showAd then attaches a
 * paid-event listener and a FullScreenAdCallback before showing it. isAdReady depends only on
 * interstitialAd being non-null, and the callbacks clear it on load failure, dismissal or show
 * failure.
 */
package ads

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import peldero.AdEventReporter
import peldero.LoadState
import peldero.InterstitialAdBase
import app.analytics.DebugLog
import sdk.core.SdkManager
import strings.StringDecoder

class InterstitialAdapter : InterstitialAdBase() {

    var interstitialAd: InterstitialAd? = null
    var mediationAdapterName: String = ""

        companion object {
        @JvmStatic
        fun onPaidEvent(adapter: InterstitialAdapter, adValue: AdValue) {
            // Converts micros to currency units; for example, 1_500_000 micros becomes 1.5. This
            // value then feeds later click and revenue reports as floorPrice.
            adapter.floorPrice = adValue.valueMicros / 1_000_000.0
            DebugLog.logDebug(DebugLog.TAG, StringDecoder.decode("", "") + adapter.floorPrice)
            AdRevenueReporter.logAdValue(adValue)
        }
    }

    override fun loadAd(adUnitId: String, listener: AdEventReporter?) {
        // The id and listener are replaced even when the request is skipped below, so later
        // reports use the most recent values.
        pendingRequestId = adUnitId
        this.listener = listener
        // A second call while LOADING only logs and returns. No second load starts, and the
        // countdown is not restarted.
        if (state == LoadState.LOADING) {
            DebugLog.logDebug(DebugLog.TAG, StringDecoder.decode("", ""))
            return
        }
        startCountdown()
        setState(LoadState.LOADING)
        // Start time for the load duration that InterstitialLoadCallback reports in seconds.
        lastRequestTime = System.currentTimeMillis()
        val activity = SdkManager.activityRef.get()
        if (activity != null) {
            InterstitialAd.load(
                activity,
                adUnitId,
                AdRequest.Builder().build(),
                InterstitialLoadCallback(this)
            )
            listener?.trackAdRequest()
        } else {
            // Without an activity, the state goes straight back to IDLE and the failure is
            // reported with a duration of 0.
            timer?.cancel()
            setState(LoadState.IDLE)
            val errorCode = AdErrorCode.fromCode(AdErrorCode.CODE_FILL_FAILED_ACTIVITY_NULL)
            this.listener?.trackAdLoadFailed(errorCode.message, errorCode.code, 0)
        }
    }

    override fun isAdReady(): Boolean = interstitialAd != null

    override fun showAd(adUnitId: String) {
        setAdUnitId(adUnitId)
        val activity = SdkManager.activityRef.get()
        if (isAdReady() && activity != null) {
            // Listeners are attached at show time, so each show binds a new FullScreenAdCallback
            // to this adapter.
            interstitialAd?.setOnPaidEventListener { onPaidEvent(this, it) }
            interstitialAd?.fullScreenContentCallback = FullScreenAdCallback(this)
            interstitialAd?.show(activity)
        } else {
            // When the ad is not ready or there is no activity, only the not-ready error is
            // reported and the state is left unchanged.
            listener?.trackAdError(this.adUnitId, AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_AD_NOT_READY))
        }
    }
        }
