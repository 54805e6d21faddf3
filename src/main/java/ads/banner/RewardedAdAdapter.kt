/*
 * Adapts a MAX rewarded ad to RewardedAdBase with the same load and show flow as the app-open
 * adapter: record the request, refuse overlapping loads, start the countdown, attach listeners and
 * queue the SDK load on the main thread. Unlike that adapter, it needs a live Activity from
 * SdkManager and fails the load at once when none is held. It also fetches the MAX instance by
 * pendingRequestId on every load instead of keeping the first one.
 */
package ads.banner

import peldero.AdEventReporter
import peldero.RewardedAdBase
import peldero.LoadState
import app.analytics.DebugLog
import app.analytics.MainThreadExecutor
import sdk.core.SdkManager
import StringDecoder.StringDecryptor
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class RewardedAdAdapter : RewardedAdBase() {

    var rewardedAd: MaxRewardedAd? = null

    /**
     * 触发广告请求
     * @param requestId 本次加载使用的广告单元 ID
     * @param listener 接收加载、展示等广告事件的回调
     */
    override fun loadAd(requestId: String, listener: AdEventReporter?) {
        this.pendingRequestId = requestId
        this.listener = listener
        if (state == LoadState.LOADING) {
            DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
            return
        }
        startCountdown()
        setState(LoadState.LOADING)
        lastRequestTime = System.currentTimeMillis()

        // 没有可用的 Activity 时直接按加载失败处理
        val activity = SdkManager.activityRef.get()
        // With no Activity, the countdown started above is cancelled and the state is set to
        // FAILED before reporting. The load therefore ends here with a reported duration of 0, and
        // reloadAd never runs.
        if (activity == null) {
            timer?.cancel()
            setState(LoadState.FAILED)
            AdErrorCode.fromCode(AdErrorCode.CODE_FILL_FAILED_ACTIVITY_NULL).let {
                listener?.trackAdLoadFailed(it.message, it.code, 0)
            }
            return
        }

        rewardedAd = MaxRewardedAd.getInstance(pendingRequestId)
        rewardedAd?.setListener(RewardedAdListener(this))
        rewardedAd?.setRevenueListener({ ad -> onRevenuePaid(ad) })
        MainThreadExecutor.runOnMainThread({ reloadAd() })
    }

    /**
     * 展示广告（仅在广告已加载完成后调用）
     * @param adUnitId 本次展示请求传入的标识
     * 如果当前无可用广告，会调用 [AdEventReporter.trackAdError] 上报错误
     */
    override fun showAd(adUnitId: String) {
        setAdUnitId(adUnitId)
        if (isAdReady()) {
            val activity = SdkManager.activityRef.get()
            // The Activity is looked up again here instead of being kept from loadAd, and it is
            // passed straight to the MAX showAd call.
            rewardedAd?.showAd(activity)
        } else {
            listener?.trackAdError(this.adUnitId, AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_AD_NOT_READY))
        }
    }

    /**
     * 查询广告是否准备好可展示
     * @return 已加载成功返回 true，否则 false
     */
    override fun isAdReady(): Boolean {
        return rewardedAd?.isReady() ?: false
    }

    private fun reloadAd() {
        rewardedAd?.loadAd()
        listener?.trackAdRequest()
    }

    private fun onRevenuePaid(ad: MaxAd) {
        floorPrice = ad.revenue
        AppLovinAdapter.trackAdRevenue(ad)
    }
}
