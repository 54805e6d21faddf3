/*
 * Receives the rewarded ad load result for a RewardedAdLoader and updates that loader's ad, timer,
 * state and listener. Both outcomes cancel the load timer and report the seconds elapsed since
 * lastRequestTime.
 */
package ads

import peldero.LoadState
import peldero.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.analytics.DebugLog

class RewardedLoadCallback(private val manager: RewardedAdLoader) : RewardedAdLoadCallback() {

    override fun onAdFailedToLoad(error: LoadAdError) {
        DebugLog.logDebug(error.message)
        // The ad is cleared and the timer cancelled before the state becomes FAILED, so the loader
        // holds no ad in that state.
        manager.rewardedAd = null
        manager.timer?.cancel()
        manager.setState(LoadState.FAILED)
        manager.listener?.trackAdLoadFailed(
            error.message,
            error.code,
            AdLoader.toSeconds(System.currentTimeMillis() - manager.lastRequestTime)
        )
    }

    override fun onAdLoaded(ad: RewardedAd) {
        manager.rewardedAd = ad
        manager.timer?.cancel()
        manager.setState(LoadState.LOADED)

        // If the response or adapter class name is missing, an empty string is passed to
        // resolveNetworkName instead.
        manager.networkName = AdRevenueReporter.resolveNetworkName(
            manager.rewardedAd?.responseInfo?.mediationAdapterClassName ?: ""
        )
        manager.listener?.trackAdLoaded(
            manager.networkName,
            AdLoader.toSeconds(System.currentTimeMillis() - manager.lastRequestTime)
        )
    }
}
