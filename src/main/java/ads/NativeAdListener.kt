/*
 * Routes Google AdListener events for a NativeAdBanner to an AdEventReporter. Load results cancel
 * the banner's timer, set IDLE or LOADED and report elapsed seconds since lastRequestTime. On
 * success, pendingKey is set to the resolved network name, which later click and revenue reports
 * reuse. An impression schedules a revenue report one second later and calls startCountdown2 on
 * the holder.
 */
package ads

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import peldero.AdEventReporter
import peldero.AdLoader
import peldero.LoadState
import app.analytics.MainThreadExecutor
import strings.StringDecoder
import java.util.UUID

class NativeAdListener(
    val callback: AdEventReporter?,
    val holder: NativeAdBanner,
    val placementId: String
) : AdListener() {

        companion object {
        @JvmStatic
        fun reportImpression(cb: AdEventReporter?, h: NativeAdBanner, pid: String) {
            // Passes the given placementId as the fifth argument and a new random UUID string on
            // each call.
            cb?.trackAdRevenue(
                h.adUnitId, h.pendingKey, h.floorPrice,
                StringDecoder.decode("", ""), pid, UUID.randomUUID().toString()
            )
        }
    }

    override fun onAdClicked() {
        callback?.trackAdClick(holder.adUnitId, holder.pendingKey, holder.floorPrice)
    }

    /**
     * Closing produces no report and no state change.
     */
    override fun onAdClosed() {}

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        holder.timer?.cancel()
        holder.setState(LoadState.IDLE)
        callback?.trackAdLoadFailed(
            loadAdError.message, loadAdError.code, AdLoader.toSeconds(System.currentTimeMillis() - holder.lastRequestTime)
        )
    }

    override fun onAdImpression() {
        MainThreadExecutor.mainHandler.postDelayed({ reportImpression(callback, holder, placementId) }, 1_000L)
        // startCountdown2 runs right away, before the delayed revenue report fires.
        holder.startCountdown2()
    }

    override fun onAdLoaded() {
        holder.timer?.cancel()
        holder.setState(LoadState.LOADED)
        // An empty string is passed when the native ad, its response info or the class name is
        // missing.
        holder.pendingKey = AdRevenueReporter.resolveNetworkName(
            holder.nativeAd?.responseInfo?.mediationAdapterClassName ?: ""
        )
        callback?.trackAdLoaded(
            holder.pendingKey, AdLoader.toSeconds(System.currentTimeMillis() - holder.lastRequestTime)
        )
    }

    /**
     * Opening produces no report and no state change.
     */
    override fun onAdOpened() {}
        }
