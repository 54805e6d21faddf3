/*
 * Handles full-screen events of an app-open ad shown by its AppOpenAdLoader. A dismissal or a
 * failed show clears appOpenAd and sets the state to FAILED, so loadAd must run again before the
 * next show. An impression cancels the countdown and reports revenue one second later on the main
 * thread.
 */
package ads

import peldero.LoadState
import app.analytics.MainThreadExecutor
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import java.util.UUID

class AppOpenShowCallback(val owner: AppOpenAdLoader) : FullScreenContentCallback() {
    override fun onAdClicked() {
        owner.listener?.trackAdClick(owner.adUnitId, AdRevenueReporter.resolveNetworkName(owner.appOpenAd?.responseInfo?.mediationAdapterClassName ?: ""), owner.floorPrice)
    }

    override fun onAdDismissedFullScreenContent() {
        owner.appOpenAd = null
        owner.timer?.cancel()
        owner.setState(LoadState.FAILED)
        owner.listener?.trackAdClose(owner.adUnitId, true)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        owner.appOpenAd = null
        owner.timer?.cancel()
        owner.setState(LoadState.FAILED)
        owner.listener?.trackAdError(owner.adUnitId, AdErrorCode.create(AdErrorCode.CODE_SHOW_FAILED_AD_FAIL, StringDecoder.StringDecryptor.decrypt("", "") + adError.code + StringDecoder.StringDecryptor.decrypt("", "") + adError.message + '）'))
    }

    override fun onAdImpression() {
        owner.timer?.cancel()
        // Values are read when the delayed task runs, so a floorPrice set by the paid-event
        // handler within that second is included.
        MainThreadExecutor.mainHandler.postDelayed({ reportAdData(owner) }, 1000L)
    }

    companion object {
        fun reportAdData(owner: AppOpenAdLoader) {
            // Each revenue report gets a new random UUID. A fixed fallback string is used when
            // pendingRequestId is null.
            owner.listener?.trackAdRevenue(owner.adUnitId, owner.networkName, owner.floorPrice, StringDecoder.StringDecryptor.decrypt("", ""), owner.pendingRequestId ?: StringDecoder.StringDecryptor.decrypt("", ""), UUID.randomUUID().toString())
        }
    }
}
