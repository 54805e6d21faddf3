/*
 * Relays Google Mobile Ads full-screen events for one InterstitialAdapter to its AdEventReporter
 * listener. Dismissal and show failure both clear the held ad, cancel the adapter's timer and
 * return it to IDLE before reporting, so a new loadAd can proceed. An impression cancels the timer
 * and schedules a revenue report on the main handler one second later. Clicks are reported with
 * the adapter's unit id, network name and current floorPrice.
 */
package ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import peldero.LoadState
import app.analytics.MainThreadExecutor
import strings.StringDecoder
import java.util.UUID

class FullScreenAdCallback(val adapter: InterstitialAdapter) : FullScreenContentCallback() {

        companion object {
        @JvmStatic
        fun reportPaidImpression(adapter: InterstitialAdapter) {
            adapter.listener?.trackAdRevenue(
                adapter.adUnitId,
                adapter.mediationAdapterName,
                adapter.floorPrice,
                StringDecoder.decode("", ""),
                adapter.pendingRequestId ?: StringDecoder.decode("", ""),
                UUID.randomUUID().toString()
            )
        }
    }

    override fun onAdClicked() {
        adapter.listener?.trackAdClick(
            adapter.adUnitId, adapter.mediationAdapterName, adapter.floorPrice
        )
    }

    override fun onAdDismissedFullScreenContent() {
        adapter.interstitialAd = null
        adapter.timer?.cancel()
        adapter.setState(LoadState.IDLE)
        adapter.listener?.trackAdClose(adapter.adUnitId, true)
    }

    override fun onAdFailedToShowFullScreenContent(e: AdError) {
        adapter.interstitialAd = null
        adapter.timer?.cancel()
        adapter.setState(LoadState.IDLE)
        adapter.listener?.trackAdError(
            adapter.adUnitId,
            AdErrorCode.create(
                AdErrorCode.CODE_SHOW_FAILED_AD_FAIL,
                "${StringDecoder.decode("", "")}${e.code}${StringDecoder.decode("", "")}${e.message}\uff09"
            )
        )
    }

    override fun onAdImpression() {
        adapter.timer?.cancel()
        // The report reads floorPrice one second after the impression, so a paid event that
        // arrives within that second is reflected in it.
        MainThreadExecutor.mainHandler.postDelayed({ reportPaidImpression(adapter) }, 1_000L)
    }
        }
