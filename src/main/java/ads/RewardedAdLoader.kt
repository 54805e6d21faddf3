/*
 * Loads and shows a rewarded ad through Google Mobile Ads. It follows the same load steps as the
 * app-open loader: it starts the countdown, sets the state to LOADING, records the request time
 * and passes a RewardedLoadCallback for the result. showAd registers the paid-event listener and a
 * RewardedShowCallback, then passes a reward handler to show. The ad counts as ready only while
 * rewardedAd is non-null.
 */
package ads

import peldero.AdEventReporter
import peldero.RewardedAdBase
import peldero.LoadState
import app.analytics.DebugLog
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import sdk.core.SdkManager

class RewardedAdLoader : RewardedAdBase() {
    var networkName = ""
    var rewardedAd: RewardedAd? = null

    override fun loadAd(adUnitId: String, listener: AdEventReporter?) {
        this.pendingRequestId = adUnitId
        this.listener = listener
        // A repeated call during LOADING still overwrites pendingRequestId and listener before it
        // returns.
        if (state == LoadState.LOADING) {
            DebugLog.logDebug(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""))
            return
        }
        startCountdown()
        setState(LoadState.LOADING)
        lastRequestTime = System.currentTimeMillis()
        val activity = SdkManager.activityRef.get()
        if (activity != null) {
            RewardedAd.load(activity, adUnitId, AdRequest.Builder().build(), RewardedLoadCallback(this))
            listener?.trackAdRequest()
            return
        }
        // With no live activity, no request is sent. The countdown is cancelled, the state becomes
        // FAILED and the failure is reported with 0 as the elapsed time.
        timer?.cancel()
        setState(LoadState.FAILED)
        val adErrorCode = AdErrorCode.fromCode(AdErrorCode.CODE_FILL_FAILED_ACTIVITY_NULL)
        this.listener?.trackAdLoadFailed(adErrorCode.message, adErrorCode.code, 0)
    }

    override fun showAd(adUnitId: String) {
        setAdUnitId(adUnitId)
        val activity = SdkManager.activityRef.get()
        if (isAdReady() && activity != null) {
            rewardedAd?.setOnPaidEventListener { handlePaidEvent(this, it) }
            rewardedAd?.setFullScreenContentCallback(RewardedShowCallback(this))
            rewardedAd?.show(activity) { handleReward(this, it) }
            return
        }
        listener?.trackAdError(this.adUnitId, AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_AD_NOT_READY))
    }

    override fun isAdReady(): Boolean {
        return rewardedAd != null
    }

    companion object {
        fun handlePaidEvent(owner: RewardedAdLoader, adValue: AdValue) {
            // valueMicros is in millionths, so 250000 micros becomes 0.25.
            owner.floorPrice = adValue.valueMicros / 1000000.0
            DebugLog.logDebug(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", "") + owner.floorPrice)
            AdRevenueReporter.logAdValue(adValue)
        }

        fun handleReward(owner: RewardedAdLoader, item: RewardItem) {
            // The flag is set before the reward is reported. The report uses the networkName
            // stored on the loader and the current floorPrice, which keeps its earlier value if no
            // paid event has arrived yet.
            owner.rewarded = true
            owner.listener?.trackAdReward(owner.adUnitId, owner.networkName, owner.floorPrice)
        }
    }
}
