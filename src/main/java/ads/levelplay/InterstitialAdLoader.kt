/*
 * Loads and shows a LevelPlay interstitial for one request id, using the load state, countdown and
 * event reporting held by InterstitialAdBase. loadAd records the request and listener, then
 * rejects empty ids and overlapping loads. Otherwise it starts the countdown, marks the load
 * LOADING and posts creation of the LevelPlayInterstitialAd to the main thread through the
 * companion helper. The helper re-registers impressionListener, which keeps only impression data
 * whose auction id matches auctionId. showAd checks readiness through isAdReady, which also moves
 * the state to READY, before showing the ad on the current activity.
 */
package ads.levelplay

import peldero.AdEventReporter
import peldero.LoadState
import peldero.InterstitialAdBase
import android.text.TextUtils
import app.analytics.DebugLog
import app.analytics.MainThreadExecutor
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import strings.StringDecryptor
import sdk.core.SdkManager

class InterstitialAdLoader : InterstitialAdBase() {

    var interstitialAd: LevelPlayInterstitialAd? = null
    var impressionData: LevelPlayImpressionData? = null
    var auctionId: String? = null

    /**
     * LevelPlay delivers impressions for every ad to a registered listener, so the auction id
     * filter keeps only this loader's data. While auctionId is null, only data with a null auction
     * id matches.
     */
    val impressionListener = LevelPlayImpressionDataListener { data ->
        if (data.auctionId == auctionId) {
            impressionData = data
        }
    }

    override fun isAdReady(): Boolean {
        val ready = interstitialAd?.isAdReady == true
        if (ready) setState(LoadState.READY)
        return ready
    }

    /**
     * Repeats the last request with the stored listener, and does nothing if no request was ever
     * made.
     */
    override fun reloadPending() {
        val reqId = pendingRequestId
        if (reqId != null) {
            loadAd(reqId, listener)
            return
        }
    }

    override fun loadAd(requestId: String, eventListener: AdEventReporter?) {
        pendingRequestId = requestId
        listener = eventListener

        if (requestId.isEmpty()) {
            DebugLog.logError(DebugLog.TAG, StringDecryptor.getString("", ""))
            return
        }
        // A call made while LOADING is dropped instead of starting a parallel load, but the
        // request id and listener above have already been replaced.
        if (state == LoadState.LOADING) {
            DebugLog.logDebug(DebugLog.TAG, StringDecryptor.getString("", ""))
            return
        }

        startCountdown()
        setState(LoadState.LOADING)
        lastRequestTime = System.currentTimeMillis()

        // Without an activity, the countdown that was just started is cancelled and the failure is
        // reported with 0 as the third argument.
        if (SdkManager.activityRef.get() == null) {
            timer?.cancel()
            setState(LoadState.FAILED)
            val errorCode = AdErrorCode.fromCode(AdErrorCode.CODE_FILL_FAILED_ACTIVITY_NULL)
            listener?.trackAdLoadFailed(errorCode.message, errorCode.code, 0)
            return
        }

        // trackAdRequest runs right after posting, so it can be reported before the SDK ad object
        // exists.
        MainThreadExecutor.runOnMainThread { loadAd(this, requestId) }
        listener?.trackAdRequest()
    }

    override fun showAd(position: String) {
        if (TextUtils.isEmpty(position)) return
        adUnitId = position

        if (!isAdReady()) {
            listener?.trackAdError(adUnitId, AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_AD_NOT_READY))
            return
        }

        val activity = SdkManager.activityRef.get()
        val ad = interstitialAd
        if (activity == null || ad == null) return

        ad.showAd(activity)
    }

    companion object {
        private fun loadAd(adLoader: InterstitialAdLoader, adUnitId: String) {
            // Removing before adding keeps a single registration of this listener however many
            // loads run.
            LevelPlay.removeImpressionDataListener(adLoader.impressionListener)
            LevelPlay.addImpressionDataListener(adLoader.impressionListener)

            val levelPlayInterstitialAd = LevelPlayInterstitialAd(adUnitId)
            adLoader.interstitialAd = levelPlayInterstitialAd
            levelPlayInterstitialAd.setListener(InterstitialListener(adLoader))
            adLoader.interstitialAd?.loadAd()
        }
    }
}
