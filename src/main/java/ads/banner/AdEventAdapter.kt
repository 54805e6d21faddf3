/*
 * Receives AppLovin MAX callbacks and mirrors them onto the given AdLoader. Five of the six
 * callbacks cancel the loader's timer, and every callback forwards a tracking event to the
 * loader's optional listener. Load, hide and failure callbacks also set the LoadState, with hide
 * and both failures returning it to IDLE so a new request can start. Load outcomes report seconds
 * elapsed since the loader's lastRequestTime, so that field must be set when the request begins.
 */
package ads.banner

import peldero.AdLoader
import peldero.LoadState
import codec.StringCodec
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import java.util.UUID

class AdEventAdapter(val presenter: AdLoader) : MaxAdListener {

    // 1. 广告加载成功
    override fun onAdLoaded(ad: MaxAd) {
        // Cancelled as soon as a result arrives, so the loader's timer does not keep running after
        // the load has finished.
        presenter.timer?.cancel()
        presenter.setState(LoadState.LOADED)
        // The price is forced to 0.1 only when the network name equals the decoded name and
        // revenue is exactly 0.0; for example, revenue 0.0 from any other network keeps a price of
        // 0.0.
        presenter.price =
            if (StringCodec.decode("", "") == ad.networkName && 0.0 == ad.revenue) 0.1 else ad.revenue

        presenter.listener?.trackAdLoaded(
            ad.networkName,
            AdLoader.toSeconds(System.currentTimeMillis() - presenter.lastRequestTime)
        )
    }

    // 2. 广告成功展示
    override fun onAdDisplayed(ad: MaxAd) {
        presenter.timer?.cancel()

        // Reports the loader's floorPrice rather than ad.revenue, with a new random UUID each
        // time, so repeated displays produce distinct event ids.
        presenter.listener?.trackAdRevenue(
            presenter.adUnitId,
            ad.networkName ?: StringCodec.decode("", ""),
            presenter.floorPrice,
            ad.format.label ?: StringCodec.decode("", ""),
            ad.placement ?: StringCodec.decode("", ""),
            UUID.randomUUID().toString()
        )
    }

    // 3. 广告被隐藏或关闭
    override fun onAdHidden(ad: MaxAd) {
        presenter.timer?.cancel()
        presenter.setState(LoadState.IDLE)

        // Passes true here, while NativeAdPresenter.loadAd(adUnitId) reports the same close event
        // with false.
        presenter.listener?.trackAdClose(presenter.adUnitId, true)

    }

    // 4. 广告被点击
    override fun onAdClicked(ad: MaxAd) {
        presenter.listener?.trackAdClick(
            presenter.adUnitId,
            ad.networkName,
            presenter.floorPrice
        )
    }

    // 5. 广告加载失败
    override fun onAdLoadFailed(adUnitId: String?, error: MaxError) {
        presenter.timer?.cancel()
        presenter.setState(LoadState.IDLE)

        presenter.listener?.trackAdLoadFailed(
            error.message,
            error.code,
            AdLoader.toSeconds(System.currentTimeMillis() - presenter.lastRequestTime)
        )
    }

    // 6. 广告显示失败
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        presenter.timer?.cancel()
        presenter.setState(LoadState.IDLE)

        presenter.listener?.trackAdError(
            presenter.adUnitId,
            AdErrorCode.create(
                AdErrorCode.CODE_SHOW_FAILED_AD_FAIL,
                "${StringCodec.decode("", "")}${error.code}${StringCodec.decode("", "")}${error.message}）"
            )
        )
    }

}
