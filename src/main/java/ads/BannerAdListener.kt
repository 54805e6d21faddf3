/*
 * Forwards banner ad callbacks to an optional event reporter and keeps the AdMobBanner's loaded
 * flag, load state, timer and last request time in sync. A successful load shows the banner at
 * once, and an impression schedules a revenue report one second later.
 */
package ads

import peldero.AdEventReporter
import peldero.LoadState
import app.analytics.MainThreadExecutor
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import java.util.UUID

/**
 * 横幅广告监听器
 */
class BannerAdListener(
    private val callback: AdEventReporter?,
    private val banner: AdMobBanner
) : AdListener() {

    override fun onAdClicked() {
        callback?.trackAdClick(
            banner.adUnitId,
            banner.adapterName,
            banner.revenue
        )
    }

    override fun onAdClosed() {
        banner.loaded = false
        banner.setState(LoadState.IDLE)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        banner.loaded = false
        banner.timer?.cancel()
        banner.setState(LoadState.IDLE)

        callback?.trackAdLoadFailed(error.message, error.code, 0)
        // Both failure and success stamp lastRequestTime, so it marks the end of the latest
        // request whatever the outcome.
        banner.lastRequestTime = System.currentTimeMillis()
    }

    override fun onAdImpression() {
        // 延迟 1 秒后上报收入
        MainThreadExecutor.mainHandler.postDelayed({
            reportRevenue(banner)
        }, 1000L)
    }

    override fun onAdOpened() {
        // Not implemented
    }

    override fun onAdLoaded() {
        // A missing ad view or response falls back to an empty class name before the network name
        // is resolved.
        val adapterName = banner.adView?.responseInfo?.mediationAdapterClassName ?: ""
        banner.adapterName = AdRevenueReporter.resolveNetworkName(adapterName)

        banner.loaded = true
        banner.timer?.cancel()
        banner.setState(LoadState.LOADED)

        callback?.trackAdLoaded(banner.adapterName, 0)

        banner.lastRequestTime = System.currentTimeMillis()
        // A finished load triggers display right away, using the banner's own unit id.
        banner.showAd(banner.adUnitId)
    }

    companion object {
        private fun reportRevenue(placement: AdMobBanner) {
            // Reads the reporter from the banner rather than from the constructor argument, and
            // skips the report when it is null.
            val callback = placement.listener ?: return
            callback.trackAdRevenue(
                placement.adUnitId,
                placement.adapterName,
                placement.revenue,
                StringDecoder.StringDecryptor.decrypt("", ""),
                placement.pendingRequestId ?: StringDecoder.StringDecryptor.decrypt("", ""),
                UUID.randomUUID().toString()
            )
        }
    }
}
