/*
 * Handles the full-screen events of one rewarded ad for its RewardedAdLoader. Clicks, impressions,
 * dismissals and show failures are forwarded to the loader's listener. Both dismissal and failure
 * discard the shown ad and return the loader to IDLE.
 */
package ads

import peldero.LoadState
import android.os.Handler
import android.os.Looper
import app.analytics.MainThreadExecutor
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import java.util.UUID
import strings.StringDecryptor

internal class RewardedShowCallback(
    private val adHolder: RewardedAdLoader
) : FullScreenContentCallback() {

    override fun onAdClicked() {
        adHolder.listener?.trackAdClick(adHolder.adUnitId, adHolder.networkName, adHolder.floorPrice)
    }

    override fun onAdDismissedFullScreenContent() {
        // Delay in milliseconds before an unrewarded close is reported.
        val CHECK_DELAY: Long = 300
        val holder = adHolder
        // 1) 清隐藏：本次展示的用完即弃
        holder.rewardedAd = null
        // The loader's timer is cancelled here, on show failure and at impression alike.
        holder.timer?.cancel()

        // 2) 状态机回 IDLE
        holder.state = LoadState.IDLE   // ★ 关闭后清隐藏并回 IDLE

        // 3) 奖励到账判定
        if (holder.rewarded) {
            // 已完整观看 → 回 closed=true
            holder.listener?.trackAdClose(holder.adUnitId, true)
        } else {
            // 延迟后回传最终的观看结果
            Handler(Looper.getMainLooper()).postDelayed({
                // rewarded is read only when this runs 300 ms later, so a reward flagged in the
                // meantime is reported as true.
                notifyResult(holder)
            }, CHECK_DELAY)
        }
    }

    override fun onAdFailedToShowFullScreenContent(e: AdError) {
        val holder = adHolder
        // 展示失败：同样清隐藏 + 回 IDLE
        holder.rewardedAd = null
        holder.timer?.cancel()
        holder.state = LoadState.IDLE

        // The error message joins resolved text, the AdMob error code and message, and ends with a
        // full-width parenthesis.
        holder.listener?.trackAdError(
            holder.adUnitId,
            AdErrorCode.create(
                AdErrorCode.CODE_SHOW_FAILED_AD_FAIL,
                StringDecryptor.decrypt("", "") +
                e.code +
                StringDecryptor.decrypt("", "") +
                e.message +
                '）'
            )
        )
    }

    override fun onAdImpression() {
        val holder = adHolder
        // Each impression resets the flag, so a reward from an earlier show cannot carry over.
        holder.rewarded = false
        // 延迟上报收入
        MainThreadExecutor.mainHandler.postDelayed({
            // Revenue is reported one second after the impression, with a new random UUID for each
            // report.
            reportAdValue(holder)
        }, 1000)

        holder.timer?.cancel()
    }

    companion object {
        private fun notifyResult(holder: RewardedAdLoader) {
            // 回传最终的观看结果
            holder.listener?.trackAdClose(
                holder.adUnitId, holder.rewarded
            )
        }

        private fun reportAdValue(holder: RewardedAdLoader) {
            // 上报收入
            holder.listener?.trackAdRevenue(
                holder.adUnitId, holder.networkName, holder.floorPrice,
                StringDecryptor.decrypt("", ""),
                holder.pendingRequestId ?: StringDecryptor.decrypt("", ""),
                UUID.randomUUID().toString())
        }
    }
}
