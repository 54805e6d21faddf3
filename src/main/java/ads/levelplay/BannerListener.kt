/*
 * Receives LevelPlay banner callbacks for one LevelPlayBanner and mirrors them into that owner's
 * loaded flag, load state, ad info and prices, forwarding some of them to the optional
 * AdEventReporter. A successful load marks the owner ready, stores the auction id used to match
 * impression data, and immediately asks the owner to show the ad. Load failures, display failures
 * and leaving the app drop the owner back to IDLE. onAdDisplayed sets floorPrice, which later
 * click and revenue reports read.
 */
package ads.levelplay

import peldero.AdEventReporter
import peldero.LoadState

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class BannerListener(
    val owner: LevelPlayBanner,
    val callback: AdEventReporter?
) : LevelPlayBannerAdViewListener {

    /**
     * Returning to IDLE lets a later loadAd pass its LOADING check; lastRequestTime is stamped
     * only after the failure is reported.
     */
    override fun onAdLoadFailed(error: LevelPlayAdError) {
        owner.loaded = false
        owner.timer?.cancel()
        owner.setState(LoadState.IDLE)
        val code = error.errorCode
        val message = error.errorMessage
        callback?.trackAdLoadFailed(message, code, 0)
        owner.lastRequestTime = System.currentTimeMillis()
    }

    override fun onAdLoaded(info: LevelPlayAdInfo) {
        owner.adInfo = info
        // The owner's impression listener keeps only impression data whose auctionId equals this
        // value.
        owner.pendingAuctionId = info.auctionId
        owner.loaded = true
        owner.timer?.cancel()
        owner.setState(LoadState.READY)
        val network = info.adNetwork
        var price = info.revenue
        // A zero revenue from this network is replaced by a minimal value
        if (StringDecoder.StringDecryptor.decrypt("","") == network && 0.0 == price) {
            price = 0.001
        }
        owner.price = price
        callback?.trackAdLoaded(network, 0)
        owner.lastRequestTime = System.currentTimeMillis()
        // Showing right after load leaves the decision to showAd's checks (visibility flag,
        // container, isAdReady); loaded must already be true here for isAdReady to pass.
        owner.showAd(owner.adUnitId)
    }

    override fun onAdClicked(info: LevelPlayAdInfo) {
        callback?.trackAdClick(
            owner.adUnitId,
            info.adNetwork,
            owner.floorPrice
        )
    }

    override fun onAdCollapsed(info: LevelPlayAdInfo) {
    }

    override fun onAdDisplayed(lpBannerAd: LevelPlayAdInfo) {
        // Prefers revenue from impression data matched by auction id; if none has arrived, for
        // example null impression data with callback revenue 0.02, floorPrice becomes 0.02.
        owner.floorPrice = owner.impressionData?.revenue ?: lpBannerAd.revenue
        owner.adInfo = lpBannerAd
    }

    override fun onAdExpanded(info: LevelPlayAdInfo) {
    }

    override fun onAdLeftApplication(info: LevelPlayAdInfo) {
        // Clearing loaded makes isAdReady return false until a new load succeeds.
        owner.loaded = false
        owner.setState(LoadState.IDLE)
    }

    override fun onAdDisplayFailed(info: LevelPlayAdInfo, error: LevelPlayAdError) {
        owner.loaded = false
        owner.setState(LoadState.IDLE)
        // The message joins the ad unit id, error code and error message between fixed decoded
        // fragments.
        callback?.trackAdError(
            owner.adUnitId,
            AdErrorCode.create(
                AdErrorCode.CODE_SHOW_FAILED_AD_FAIL,
                StringDecoder.StringDecryptor.decrypt("","") + error.adUnitId + StringDecoder.StringDecryptor.decrypt("","") + error.errorCode + StringDecoder.StringDecryptor.decrypt("","") + error.errorMessage + "）"
            )
        )
    }
}
