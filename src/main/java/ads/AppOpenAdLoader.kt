/*
 * Loads and shows a full-screen app-open ad through Google Mobile Ads and reports each stage to an
 * AdEventReporter. loadAd starts the countdown, sets the state to LOADING and records the request
 * time, then passes an AppOpenLoadCallback that stores the loaded ad in appOpenAd. showAd attaches
 * the paid-event listener and an AppOpenShowCallback before showing the ad. The ad counts as ready
 * only while appOpenAd is non-null, and the show callback clears it after a dismissal or a failed
 * show.
 */
package ads

import peldero.AdEventReporter
import peldero.LoadState
import peldero.SplashAdBase
import app.analytics.DebugLog
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.appopen.AppOpenAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import sdk.core.SdkManager

class AppOpenAdLoader : SplashAdBase() {
    var appOpenAd: AppOpenAd? = null
    var networkName = ""

    override fun loadAd(adUnitId: String, listener: AdEventReporter?) {
        this.pendingRequestId = adUnitId
        this.listener = listener
        // A repeated call during LOADING has already replaced pendingRequestId and listener, so
        // the pending load reports to the newest listener.
        if (state == LoadState.LOADING) {
            DebugLog.logDebug(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""))
            return
        }
        startCountdown()
        setState(LoadState.LOADING)
        lastRequestTime = System.currentTimeMillis()
        val activity = SdkManager.activityRef.get()
        if (activity != null) {
            AppOpenAd.load(activity, adUnitId, AdRequest.Builder().build(), AppOpenLoadCallback(this))
            listener?.trackAdRequest()
            return
        }
        // With no live activity no request is sent, so the failure is reported with 0 as the
        // elapsed time.
        timer?.cancel()
        setState(LoadState.FAILED)
        val adErrorCode = AdErrorCode.fromCode(AdErrorCode.CODE_FILL_FAILED_ACTIVITY_NULL)
        this.listener?.trackAdLoadFailed(adErrorCode.message, adErrorCode.code, 0)
    }

    override fun showAd(adUnitId: String) {
        setAdUnitId(adUnitId)
        val activity = SdkManager.activityRef.get()
        if (isAdReady() && activity != null) {
            appOpenAd?.setOnPaidEventListener { handlePaidEvent(this, it) }
            appOpenAd?.setFullScreenContentCallback(AppOpenShowCallback(this))
            appOpenAd?.show(activity)
            return
        }
        listener?.trackAdError(this.adUnitId, AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_AD_NOT_READY))
    }

    override fun isAdReady(): Boolean {
        return appOpenAd != null
    }

    companion object {
        fun handlePaidEvent(owner: AppOpenAdLoader, adValue: AdValue) {
            // valueMicros is in millionths, so 1500000 micros becomes 1.5.
            owner.floorPrice = adValue.valueMicros / 1000000.0
            DebugLog.logDebug(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", "") + owner.floorPrice)
            AdRevenueReporter.logAdValue(adValue)
        }
    }
}
