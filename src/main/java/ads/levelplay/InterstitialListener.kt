/*
 * Receives LevelPlay interstitial callbacks and mirrors them onto an InterstitialAdLoader. Each
 * load, display or close event cancels the loader's timer, updates its LoadState and reports to
 * the loader's listener. Load results store auctionId and price and report the seconds elapsed
 * since lastRequestTime. On display, floorPrice comes from impressionData revenue when present,
 * otherwise from the callback's revenue; later click reports reuse that value.
 */
package ads.levelplay

import peldero.AdLoader
import peldero.LoadState
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import StringDecoder.StringDecryptor

class InterstitialListener(val adapter: InterstitialAdLoader):
    LevelPlayInterstitialAdListener {

/**
 * 广告成功加载
 */
override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
    adapter.auctionId = adInfo.auctionId

    adapter.timer?.cancel()

    var adPrice = adInfo.revenue
    // When the ad network equals one specific decrypted name and the reported revenue is exactly
    // 0.0, the stored price becomes 0.1, so loads from that network never carry a zero price. Any
    // other network keeps its revenue as reported.
    if (StringDecryptor.decrypt("", "")==adInfo.adNetwork&&0.0==adPrice){
        adPrice=0.1
    }
    adapter.price = adPrice

    // 更新状态
    adapter.setState(LoadState.LOADED)

    adapter.listener?.trackAdLoaded(
        adInfo.adNetwork,
        AdLoader.toSeconds(System.currentTimeMillis() - adapter.lastRequestTime)
    )
}

/**
 * 广告加载失败
 */
override fun onAdLoadFailed(error: LevelPlayAdError) {
    adapter.timer?.cancel()

    adapter.setState(LoadState.FAILED)

    adapter.listener?.trackAdLoadFailed(
        error.errorMessage,
        error.errorCode,
        AdLoader.toSeconds(System.currentTimeMillis() - adapter.lastRequestTime)
    )
}

override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
    adapter.floorPrice = adapter.impressionData?.revenue ?: adInfo.revenue
    adapter.timer?.cancel()
    adapter.listener?.trackAdRevenue(
        adapter.adUnitId,
        adInfo.adNetwork,
        adapter.floorPrice,
        adInfo.adFormat,
        adInfo.placementName,
        adInfo.auctionId
    )
}

override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
    // Builds the error detail from the ad unit id, error code and message, joined by decrypted
    // text pieces and closed with a full-width parenthesis.
    val detail =
        StringDecryptor.decrypt("", "") + error.adUnitId + StringDecryptor.decrypt("", "") + error.errorCode +
            StringDecryptor.decrypt("", "") + error.errorMessage + '）'
    adapter.timer?.cancel()
    adapter.setState(LoadState.FAILED)

    adapter.listener?.trackAdError(
        adapter.adUnitId,
        AdErrorCode.create(
            AdErrorCode.CODE_SHOW_FAILED_AD_FAIL,
            detail
        )
    )
}

override fun onAdClicked(adInfo: LevelPlayAdInfo) {
    adapter.listener?.trackAdClick(
        adapter.adUnitId,
        adInfo.adNetwork,
        adapter.floorPrice
    )
}

override fun onAdClosed(adInfo: LevelPlayAdInfo) {
    adapter.timer?.cancel()
    adapter.setState(LoadState.FAILED)
    adapter.listener?.trackAdClose(adapter.adUnitId, true)
}

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        }
    }
