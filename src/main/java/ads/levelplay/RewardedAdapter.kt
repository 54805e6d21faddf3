/*
 * Loads and shows a LevelPlay rewarded ad for one ad unit and reports its lifecycle to an
 * AdEventReporter. loadAd checks the unit id and load state, starts the countdown, marks the state
 * LOADING, then builds the ad on the main thread. That step registers an impression listener,
 * which keeps only impression data whose auction id equals auctionId. showAd shows the ad only
 * when isAdReady confirms it is ready, and otherwise reports a not-ready error.
 */
package ads.levelplay

import strings.StringDecryptor
import peldero.AdEventReporter
import peldero.RewardedAdBase
import peldero.LoadState
import app.analytics.DebugLog
import app.analytics.MainThreadExecutor
import sdk.core.SdkManager
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

// LevelPlay rewarded ad unit

class RewardedAdapter : RewardedAdBase() {

    /**
     * Created in loadRewardedAd, so it stays null until the first load reaches the main thread.
     */
    var rewardedAd: LevelPlayRewardedAd? = null

    var impressionData: LevelPlayImpressionData? = null

    /**
     * Compared with each impression's auctionId; while it is null, only impressions whose
     * auctionId is also null are kept.
     */
    var auctionId: String? = null

    // auction-matched impression listener
    val impressionListener: LevelPlayImpressionDataListener =
        LevelPlayImpressionDataListener { data: LevelPlayImpressionData ->
            // only latch onto our own auction
            if (data.auctionId == auctionId) {
                this.impressionData = data
            }
        }

    public override fun loadAd(adUnitId: String, listener: AdEventReporter?) {

        // The id and listener are stored before the checks, so even a rejected request replaces
        // them.
        this.pendingRequestId = adUnitId
        this.listener = listener
        // empty unit + already-loading: log and bail
        if (adUnitId.isEmpty()) {
            val emptyIdMsg = StringDecryptor.decrypt("", "")
            DebugLog.logError(DebugLog.TAG, emptyIdMsg)
            return
        }
        // A second call while loading returns without restarting the countdown or replacing
        // rewardedAd.
        if (state == LoadState.LOADING) {
            val alreadyLoadingMsg = StringDecryptor.decrypt("", "")
            DebugLog.logDebug(DebugLog.TAG, alreadyLoadingMsg)
            return
        }

        startCountdown()
        setState(LoadState.LOADING)

        // track when we asked
        lastRequestTime = System.currentTimeMillis()

        // build + load the ad
        val currentActivity = SdkManager.activityRef.get()
        if (currentActivity != null) {
            // Loading runs later on the main thread, so loadAd returns before the ad request is
            // made.
            MainThreadExecutor.runOnMainThread { loadRewardedAd(this, adUnitId) }
        } else {
            // With no activity, the countdown started above is cancelled before the failure is
            // reported.
            timer?.cancel()
            setState(LoadState.FAILED)
            val err = AdErrorCode.fromCode(AdErrorCode.CODE_FILL_FAILED_ACTIVITY_NULL)
            if (listener != null) {
                listener.trackAdLoadFailed(err.message, err.code, 0)
            }
        }
    }

    public override fun showAd(adUnitId: String) {
        setAdUnitId(adUnitId)
        // isAdReady also sets the state to READY when the ad reports ready.
        if (!isAdReady()) {
            listener?.trackAdError(this.adUnitId, AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_AD_NOT_READY))
        } else {
            val application = SdkManager.application
            val activity = SdkManager.activityRef.get()
            val ad = rewardedAd
            // If either is null, nothing is shown and no error is reported.
            if (activity != null && ad != null) {
                ad.showAd(activity)
            }
        }
    }

    override fun isAdReady(): Boolean {
        val available = rewardedAd != null && rewardedAd!!.isAdReady()
        if (available) {
            setState(LoadState.READY)
            return true
        }
        return false
    }

    companion object {
        fun loadRewardedAd(adapter: RewardedAdapter, adUnitId: String) {
            // swap impression listeners: remove any old, register ours
            LevelPlay.removeImpressionDataListener(adapter.impressionListener)
            LevelPlay.addImpressionDataListener(adapter.impressionListener)
            adapter.rewardedAd = LevelPlayRewardedAd(adUnitId)
            // The listener is attached before loadAd so that load callbacks reach the adapter.
            adapter.rewardedAd!!.setListener(RewardedPeldeRo(adapter))
            adapter.rewardedAd?.loadAd()
            if (adapter.listener != null) {
                adapter.listener!!.trackAdRequest()
            }
        }
    }
}
