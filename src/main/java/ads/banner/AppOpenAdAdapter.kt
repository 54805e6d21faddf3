/*
 * Wraps an AppLovin MAX app-open ad behind the SplashAdBase load and show contract. loadAd records
 * the request, marks the adapter LOADING, starts the countdown and attaches the event and revenue
 * listeners, then queues the SDK load on the main thread through reloadAd. showAd plays the ad
 * only when the SDK reports it ready. Revenue callbacks set floorPrice and are forwarded to
 * AppLovinAdapter.
 */
package ads.banner

import peldero.AdEventReporter
import peldero.LoadState
import peldero.SplashAdBase
import app.analytics.DebugLog
import app.analytics.MainThreadExecutor
import StringDecoder.StringDecryptor
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAppOpenAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class AppOpenAdAdapter : SplashAdBase() {


    var appOpenAd: MaxAppOpenAd? = null

    override fun loadAd(adUnitId: String, listener: AdEventReporter?) {
        // The id and listener are stored before the LOADING guard, so a repeated call during a
        // load swaps in the new listener but starts no second request.
        this.pendingRequestId = adUnitId
        this.listener = listener
        if (this.state == LoadState.LOADING) {
            DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
            return
        }
        startCountdown()
        setState(LoadState.LOADING)
        lastRequestTime = System.currentTimeMillis()
        // 创建（已有则复用）广告对象并设置回调
        appOpenAd = appOpenAd ?: MaxAppOpenAd(adUnitId)
        appOpenAd!!.setListener(AdEventAdapter(this))
        appOpenAd?.setRevenueListener({ ad -> onRevenuePaid(ad) })
        MainThreadExecutor.runOnMainThread({ reloadAd() })
    }

    override fun showAd(adUnitId: String) {
        setAdUnitId(adUnitId)
        if (isAdReady()) {
            appOpenAd?.showAd()
        } else {
            listener?.trackAdError(this.adUnitId, AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_AD_NOT_READY))
        }
    }

    override fun isAdReady(): Boolean {
        return this.appOpenAd?.isReady?: false
    }

    private fun onRevenuePaid(ad: MaxAd) {
        floorPrice = ad.revenue
        AppLovinAdapter.trackAdRevenue(ad)
    }

    /**
     * 加载广告并通知回调
     */
    private fun reloadAd() {
        appOpenAd?.loadAd()
        listener?.trackAdRequest()
    }
}
