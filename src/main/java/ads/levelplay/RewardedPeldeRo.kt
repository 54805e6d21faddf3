/*
 * Handles LevelPlay rewarded ad callbacks by updating the shared RewardedAdapter state and
 * reporting through that adapter's listener. Loads, load failures, display failures and closes
 * cancel the adapter's timer and set LOADED or FAILED. A display stores the chosen revenue as
 * floorPrice, clears the rewarded flag and resets lastRequestTime, and onAdRewarded sets that flag
 * back to true. On close, a rewarded session is reported at once; otherwise the close report goes
 * through notifyAdFinished after a 300 ms delay on the main thread.
 */
package ads.levelplay

import StringDecoder.StringDecryptor
import peldero.AdLoader
import peldero.LoadState
import android.os.Handler
import android.os.Looper
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * 激励广告回调处理类
 */
internal class RewardedPeldeRo(
    private val adState: RewardedAdapter
) : LevelPlayRewardedAdListener {

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        adState.auctionId = adInfo.auctionId

        adState.timer?.cancel()
        adState.setState(LoadState.LOADED)

        // For one network, whose name is compared against a decrypted value, a zero revenue is
        // replaced by 0.1, so the stored price is not zero.
        var price = adInfo.revenue
        if (StringDecryptor.decrypt("", "") == adInfo.adNetwork) {
            if (0.0 == price) {
                price = 0.1
            }
        }

        adState.price = price

        adState.listener?.trackAdLoaded(
            adInfo.adNetwork,
            AdLoader.toSeconds(System.currentTimeMillis() - adState.lastRequestTime)
        )
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        adState.timer?.cancel()
        // Closing sets the state to FAILED, so the ad is no longer in the LOADED state after it is
        // dismissed.
        adState.setState(LoadState.FAILED)

        // The rewarded flag is cleared in onAdDisplayed and set in onAdRewarded, so true here
        // means a reward arrived after this display.
        if (adState.rewarded) {
            adState.listener?.trackAdClose(adState.adUnitId, true)
        } else {
            // Without a reward, the close report waits 300 ms on the main looper and only then
            // reads rewarded. A reward callback that arrives within that window is therefore still
            // reported as true.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                notifyAdFinished(adState)
            }, 300L)
        }
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {

    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        val adjustRevenue = adState.impressionData?.revenue

        // 更新收益价格
        val revenue = if (null == adState.impressionData
            || null == adjustRevenue
        ) adInfo.revenue else adjustRevenue

        adState.floorPrice = revenue
        // Cleared on each display so that a reward from an earlier show does not carry over into
        // this one.
        adState.rewarded = false

        adState.timer?.cancel()

        adState.listener?.trackAdRevenue(
            adState.adUnitId,
            adInfo.adNetwork,
            adState.floorPrice,
            adInfo.adFormat,
            adInfo.placementName,
            adInfo.auctionId
        )

        // Resets the timing origin, so the durations later computed in onAdLoaded and
        // onAdLoadFailed are measured from this display.
        adState.lastRequestTime = System.currentTimeMillis()
    }

    override fun onAdDisplayFailed(adError: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        adState.timer?.cancel()
        adState.setState(LoadState.FAILED)

        // The error text joins decrypted fragments with the ad unit id, error code and error
        // message, and ends with a full-width closing parenthesis.
        adState.listener?.trackAdError(
            adState.adUnitId,
            AdErrorCode.create(
                AdErrorCode.CODE_SHOW_FAILED_AD_FAIL,
                StringDecryptor.decrypt("", "")
                        + adError.adUnitId + StringDecryptor.decrypt("", "")
                        + adError.errorCode + StringDecryptor.decrypt("", "")
                        + adError.errorMessage + '）'
            )
        )
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        adState.listener?.trackAdClick(
            adState.adUnitId,
            adInfo.adNetwork,
            adState.floorPrice
        )
    }

    override fun onAdLoadFailed(adError: LevelPlayAdError) {
        adState.timer?.cancel()
        adState.setState(LoadState.FAILED)

        adState.listener?.trackAdLoadFailed(
            adError.errorMessage,
            adError.errorCode,
            AdLoader.toSeconds(System.currentTimeMillis() - adState.lastRequestTime)
        )
    }

    override fun onAdRewarded(placement: LevelPlayReward, adInfo: LevelPlayAdInfo) {
        adState.rewarded = true

        adState.listener?.trackAdReward(
            adState.adUnitId,
            adInfo.adNetwork,
            adState.floorPrice
        )
    }

    companion object {
        /**
         * 通知广告已完成
         * @param adState 激励广告加载器
         */
        private fun notifyAdFinished(adState: RewardedAdapter) {
            // Reads rewarded at the moment of the call rather than at the moment the ad closed.
            adState.listener?.trackAdClose(adState.adUnitId, adState.rewarded)
        }
    }
}
