/*
 * Receives rewarded ad callbacks from AppLovin MAX, keeps a shared RewardedAdAdapter's state,
 * price, reward flag and request time in step with them, and forwards each event to the adapter's
 * optional event listener. Both load failures and display failures cancel the timer and return the
 * state to idle, which lets a new load be requested. The rewarded flag is cleared when an ad is
 * displayed and set when the reward callback fires. The close report reads that flag, so it
 * reflects only the current showing.
 */
package ads.banner

import peldero.AdEventReporter
import peldero.AdLoader
import peldero.LoadState
import app.analytics.DebugLog
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import java.util.UUID

internal class RewardedAdListener(private val rewardedAd: RewardedAdAdapter) :
    MaxRewardedAdListener {
    override fun onAdLoaded(maxAd: MaxAd) {
        rewardedAd.timer?.cancel()
        rewardedAd.setState(LoadState.LOADED)
        var price = maxAd.revenue
        // Fall back to a fixed price when this network reports no revenue
        if ("" == maxAd.networkName && 0.0 == price) {
            price = 0.1
        }
        rewardedAd.price = price
        rewardedAd.eventListener?.trackAdLoaded(
            maxAd.networkName,
            AdLoader.toSeconds(System.currentTimeMillis() - rewardedAd.lastRequestTime)
        )
    }

    override fun onAdDisplayed(maxAd: MaxAd) {
        rewardedAd.rewarded = false
        rewardedAd.timer?.cancel()
        if (rewardedAd.eventListener != null) {
            rewardedAd.eventListener?.trackAdRevenue(
                rewardedAd.adUnitId,
                maxAd.networkName ?: "",
                rewardedAd.floorPrice,
                maxAd.format.label ?: "",
                maxAd.placement ?: "",
                UUID.randomUUID().toString()
            )
        }
        // Resets the timing base that the load callbacks use when they subtract lastRequestTime
        // from the current time.
        rewardedAd.lastRequestTime = System.currentTimeMillis()
    }

    override fun onAdHidden(maxAd: MaxAd) {
        rewardedAd.timer?.cancel()
        rewardedAd.setState(LoadState.IDLE)
        if (rewardedAd.rewarded) {
            rewardedAd.eventListener?.trackAdClose(rewardedAd.adUnitId, true)
        } else {
            // Reward may still arrive; report the close after a short delay
            val handler = Handler(Looper.getMainLooper())
            // The delayed task is posted to the main looper, which gives onUserRewarded time to
            // set rewarded before notifyHidden reads it. When rewarded is already true, the close
            // is sent at once with true.
            handler.postDelayed({
                notifyHidden(
                    rewardedAd
                )
            }, 300)
        }
    }

    override fun onAdClicked(maxAd: MaxAd) {
        rewardedAd.eventListener?.trackAdClick(
            rewardedAd.adUnitId,
            maxAd.networkName,
            rewardedAd.floorPrice
        )
    }

    override fun onAdLoadFailed(s: String?, maxError: MaxError) {
        rewardedAd.timer?.cancel()
        rewardedAd.setState(LoadState.IDLE)
        rewardedAd.eventListener?.trackAdLoadFailed(
            maxError.message,
            maxError.code,
            AdLoader.toSeconds(System.currentTimeMillis() - rewardedAd.lastRequestTime)
        )
    }

    override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {
        rewardedAd.timer?.cancel()
        rewardedAd.setState(LoadState.IDLE)
        rewardedAd.eventListener?.trackAdError(
            rewardedAd.adUnitId,
            AdErrorCode.create(
                AdErrorCode.CODE_SHOW_FAILED_AD_FAIL,
                "" + maxError.code + "" + maxError.message + '）'
            )
        )
    }

    override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
        DebugLog.logDebug(DebugLog.TAG, "")
        rewardedAd.rewarded = true
        rewardedAd.eventListener?.trackAdReward(
            rewardedAd.adUnitId,
            maxAd.networkName,
            rewardedAd.floorPrice
        )
    }

    companion object {
        /**
         * Reads rewarded when it runs rather than when the close was posted, so a reward that
         * lands during the delay is reported as rewarded.
         */
        private fun notifyHidden(rewardedAd: RewardedAdAdapter) {
            rewardedAd.eventListener?.trackAdClose(rewardedAd.adUnitId, rewardedAd.rewarded)
        }
    }
}
