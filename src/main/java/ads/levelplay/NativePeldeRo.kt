/*
 * Receives LevelPlay native ad callbacks, writes their results into the shared NativeAdLoader
 * state, and forwards metrics to the optional AdEventReporter. A successful load stores the ad,
 * auction id and price, cancels the loader's timer and sets LOADED. If the loader had flagged a
 * timeout, the ad is then shown at once. A failed load cancels the timer and sets FAILED. Each
 * impression picks a revenue, stores it as floorPrice, reports it and restarts the loader's
 * countdown.
 */
package ads.levelplay

import StringDecoder.StringDecryptor
import peldero.AdEventReporter
import peldero.AdLoader
import peldero.LoadState
import peldero.NativeAdBase
import app.analytics.DebugLog
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.UUID

/**
 * 原生广告回调处理类
 */
internal class NativePeldeRo(
    private val listener: AdEventReporter?, // 广告回调接口
    private val adState: NativeAdLoader    // 原生广告加载器
) : LevelPlayNativeAdListener {

    override fun onAdLoaded(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
        adState.auctionId = adInfo?.auctionId
        adState.pendingAd = nativeAd

        adState.timer?.cancel()
        adState.setState(LoadState.LOADED)

        // Revenue becomes 0.0 when adInfo or its revenue is null. For one network, whose name is
        // compared against a decrypted value, a zero price is replaced by
        // NativeAdBase.strategyDouble.
        var price = adInfo?.revenue ?: 0.0
        if (StringDecryptor.decrypt("", "") == adInfo?.adNetwork) {
            if (0.0 == price) {
                price = NativeAdBase.strategyDouble
            }
        }

        adState.price = price

        listener?.trackAdLoaded(
            adInfo?.adNetwork ?: StringDecryptor.decrypt("", ""),
            AdLoader.toSeconds(System.currentTimeMillis() - adState.lastRequestTime)
        )

        // The timedOut flag is cleared before showAd is called, so a later load does not trigger a
        // second show.
        if (adState.timedOut) {
            adState.timedOut = false
            adState.showAd(adState.adUnitId)
        }
    }

    override fun onAdLoadFailed(nativeAd: LevelPlayNativeAd?, ironSourceError: IronSourceError?) {
        DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))

        adState.timer?.cancel()
        adState.setState(LoadState.FAILED)

        // Missing error details fall back to a decrypted message and code 0. The elapsed seconds
        // are counted from the loader's lastRequestTime.
        listener?.trackAdLoadFailed(
            ironSourceError?.errorMessage ?: StringDecryptor.decrypt("", ""),
            ironSourceError?.errorCode ?: 0,
            AdLoader.toSeconds(System.currentTimeMillis() - adState.lastRequestTime)
        )
    }

    override fun onAdClicked(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
        listener?.trackAdClick(
            adState.adUnitId,
            adInfo?.adNetwork ?: StringDecryptor.decrypt("", ""),
            adState.floorPrice
        )
    }

    override fun onAdImpression(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
        // Revenue from impressionData takes priority. adInfo.revenue, or 0.0, is used only when
        // impressionData or its revenue is null. For example, an impression revenue of 0.02 wins
        // over an adInfo revenue of 0.05.
        val adjustRevenue = adState.impressionData?.revenue

        // 更新收益价格
        val revenue = if (null == adState.impressionData
            || null == adjustRevenue
        ) adInfo?.revenue ?: 0.0 else adjustRevenue

        adState.floorPrice = revenue
        listener?.trackAdRevenue(
            adState.adUnitId,
            adInfo?.adNetwork ?: StringDecryptor.decrypt("", ""),
            adState.floorPrice,
            StringDecryptor.decrypt("", ""),
            adInfo?.instanceName ?: StringDecryptor.decrypt("", ""),
            adInfo?.auctionId ?: UUID.randomUUID().toString()
        )
        // Restarts the loader's countdown after each reported impression.
        adState.startCountdown2()
    }
}
