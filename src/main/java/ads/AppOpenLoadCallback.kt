/*
 * Receives the result of AppOpenAd.load for one AppOpenAdLoader. Both outcomes cancel its
 * countdown, set its state and report the seconds since lastRequestTime through
 * AdLoader.toSeconds. Only a successful load stores the ad, which makes isAdReady true, and
 * resolves networkName from the mediation adapter class.
 */
package ads

import peldero.AdLoader
import peldero.LoadState
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class AppOpenLoadCallback(val owner: AppOpenAdLoader) : AppOpenAd.AppOpenAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        owner.timer?.cancel()
        owner.setState(LoadState.FAILED)
        owner.listener?.trackAdLoadFailed(adError.message, adError.code, AdLoader.toSeconds(System.currentTimeMillis() - owner.lastRequestTime))
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        owner.timer?.cancel()
        owner.setState(LoadState.LOADED)
        owner.appOpenAd = ad
        // When there is no response info, an empty class name is resolved.
        owner.networkName = AdRevenueReporter.resolveNetworkName(ad.responseInfo?.mediationAdapterClassName ?: "")
        owner.listener?.trackAdLoaded(owner.networkName, AdLoader.toSeconds(System.currentTimeMillis() - owner.lastRequestTime))
    }
}
