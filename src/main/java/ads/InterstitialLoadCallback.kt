/*
 * Completes a load started by InterstitialAdapter.loadAd. Both outcomes cancel the adapter's
 * timer, leave LOADING and report elapsed time since lastRequestTime, converted by
 * AdLoader.toSeconds. On success, the ad is stored and the mediation network name is resolved for
 * later click and revenue reports.
 */
package ads

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import peldero.AdLoader
import peldero.LoadState
import app.analytics.DebugLog

class InterstitialLoadCallback(val adapter: InterstitialAdapter) : InterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        DebugLog.logDebug(DebugLog.TAG, loadAdError.message)
        adapter.interstitialAd = null
        adapter.timer?.cancel()
        adapter.setState(LoadState.IDLE)
        adapter.listener?.trackAdLoadFailed(loadAdError.message, loadAdError.code, AdLoader.toSeconds(System.currentTimeMillis() - adapter.lastRequestTime))
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        adapter.interstitialAd = ad
        adapter.timer?.cancel()
        adapter.setState(LoadState.LOADED)
        // Resolved from the response's adapter class name. An empty string is passed when the
        // response info or class name is missing.
        adapter.mediationAdapterName = AdRevenueReporter.resolveNetworkName(
            adapter.interstitialAd?.responseInfo?.mediationAdapterClassName ?: ""
        )
        adapter.listener?.trackAdLoaded(
            adapter.mediationAdapterName,
            AdLoader.toSeconds(System.currentTimeMillis() - adapter.lastRequestTime)
        )
    }
}
