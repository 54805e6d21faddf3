/*
 * Shows an AdMob banner inside a FrameLayout laid over the Activity's content view. The container
 * is created hidden at construction. The two-argument loadAd builds a fresh AdView and requests an
 * ad. showAd checks the per-unit permission in AdShowManager.bannerVisible, moves the container to
 * the current content view and places the AdView at the top or bottom. The one-argument loadAd
 * tears the banner down again. Load progress lives in the inherited state, and isAdReady needs
 * both an AdView and the loaded flag.
 */
package ads

import peldero.AdEventReporter
import peldero.BannerAdBase
import peldero.LoadState
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.analytics.DebugLog
import app.analytics.ScreenInfo
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.unity3d.ads.core.extensions.removeViewFromParent
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.BannerPosition
import sdk.core.AdShowManager
import sdk.core.AppendStringToBuilder
import sdk.core.AppendToString
import sdk.core.SdkManager

/**
 * 横幅广告占位符
 */
class AdMobBanner : BannerAdBase() {

    // ==================== 核心属性 ====================

    /** 广告来源信息 */
    @JvmField var adapterName: String = ""

    /** AdMob 广告是否已加载 */
    @JvmField var loaded: Boolean = false

    /** 广告显示容器（用于添加到 Activity 根视图） */
    @JvmField var container: FrameLayout? = null

    /** AdMob 横幅广告视图 */
    @JvmField var adView: AdView? = null

    // ==================== 初始化 ====================

    init {
        val context = SdkManager.application
        val activity = SdkManager.activityRef.get()
        // Without an Activity the container stays null, so any later showAd that passes its id
        // checks reports the ad as not ready.
        if (activity != null) {
            container = FrameLayout(activity)
            val contentView = activity.findViewById<FrameLayout>(
                android.R.id.content
            )
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            container!!.layoutParams = params
            // The container stays GONE until showAd has a ready AdView to put in it.
            container!!.visibility = View.GONE
            contentView?.addView(container)
        }
    }

    // ==================== 广告生命周期 ====================

    override fun loadAd(adUnitId: String) {
        // This overload does not use its argument and takes the current banner apart: it empties
        // and hides the container, detaches and destroys the AdView, returns to IDLE and reports a
        // close without reward for the stored unit.
        container?.removeAllViews()
        container?.visibility = View.GONE
        (adView?.parent as? ViewGroup)?.removeView(adView)
        adView?.destroy()
        adView = null
        setState(LoadState.IDLE)
        listener?.trackAdClose(this.adUnitId, false)
    }

    override fun loadAd(adUnitId: String, listener: AdEventReporter?) {
        // 保存广告位 ID 和监听器
        this.pendingRequestId = adUnitId
        // The id and the listener are stored before validation, so even a rejected request
        // replaces the previous listener.
        this.listener = listener

        // 验证广告位 ID
        if (adUnitId.isEmpty()) {
            DebugLog.logError(
                DebugLog.TAG,
                StringDecoder.StringDecryptor.decrypt("", "")
            )
            return
        }

        // 防止并发加载
        if (state == LoadState.LOADING) {
            // While a load is in flight, a second request is dropped, not queued.
            DebugLog.logDebug(
                DebugLog.TAG,
                StringDecoder.StringDecryptor.decrypt("", "")
            )
            return
        }

        // 销毁旧广告
        adView?.destroy()
        setState(LoadState.LOADING)
        lastRequestTime = System.currentTimeMillis()

        // 创建广告视图
        val activity = SdkManager.activityRef.get()
        if (activity != null) {
            adView = AdView(activity)
            adView!!.adUnitId = adUnitId

            // 设置广告尺寸
            val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                activity,
                360
            )
            // Uses the adaptive anchored size for a 360 dp width in the current orientation; the
            // height follows from that width.
            adView!!.setAdSize(adSize)

            // 设置事件监听
            adView!!.adListener = BannerAdListener(listener, this)
            // Paid events go to onPaidEvent, which converts micros to currency units; for example
            // 25000 micros become 0.025.
            adView!!.setOnPaidEventListener { adValue ->
                onPaidEvent(this, adValue)
            }

            // 发起广告请求
            val adRequest = AdRequest.Builder().build()
            adView!!.loadAd(adRequest)
            listener?.trackAdRequest()
        } else {
            // With no Activity, the LOADING state set above is reset to IDLE, and a load failure
            // with the activity-null code and 0 is reported.
            timer?.cancel()
            setState(LoadState.IDLE)
            val adError = AdErrorCode.fromCode(AdErrorCode.CODE_FILL_FAILED_ACTIVITY_NULL)
            listener?.trackAdLoadFailed(
                adError.message,
                adError.code,
                0
            )
        }
    }

    override fun showAd(adUnitId: String) {
        if (TextUtils.isEmpty(adUnitId)) {
            DebugLog.logError(
                DebugLog.TAG,
                StringDecoder.StringDecryptor.decrypt("", "")
            )
            return
        }

        // 检查广告是否允许显示
        val allowed = AdShowManager.bannerVisible.getOrDefault(adUnitId, false)
        // A unit missing from bannerVisible counts as not allowed, and the refusal is logged with
        // the unit id.
        if (!allowed!!) {
            DebugLog.logError(
                DebugLog.TAG,
                AppendToString.appendToString(
                    "",
                    "",
                    AppendStringToBuilder.appendStringToBuilder(
                        "",
                        "",
                        StringBuilder(),
                        adUnitId
                    )
                )
            )
            return
        }

        setAdUnitId(adUnitId)

        val activity = SdkManager.activityRef.get()
        // All three conditions are needed: a live Activity, a ready AdView and the container
        // created at construction.
        if (activity != null && isAdReady() && container != null) {
            // 从旧父容器中移除
            val cachedContext = SdkManager.cachedContextRef.get()
            // The container moves to the cached context's content view when one is held, and
            // otherwise to the current Activity's content view.
            if (cachedContext != null) {
                container?.removeViewFromParent()
                val cachedContentView = cachedContext.findViewById<FrameLayout>(
                    android.R.id.content
                )
                cachedContentView.addView(container)
            } else {
                container?.removeViewFromParent()
                val contentView2 = activity.findViewById<FrameLayout>(
                    android.R.id.content
                )
                contentView2?.addView(container)
            }

            // 设置广告视图和布局参数
            container?.removeAllViews()
            // The cast relies on the FrameLayout params set at construction; only the gravity and
            // one edge margin change below.
            val params = container?.layoutParams as FrameLayout.LayoutParams
            ScreenInfo.getScreenHeight(activity)

            // Any bannerPosition other than Bottom puts the banner at the top.
            if (BannerPosition.Bottom == bannerPosition) {
                params.bottomMargin = 0
                params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            } else {
                params.topMargin = 0
                params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
            container?.layoutParams = params

            container?.visibility = View.VISIBLE
            // The AdView is added last, after the old views are cleared, so it becomes the
            // container's only child.
            container?.addView(adView)
        } else {
            listener?.trackAdError(
                this.adUnitId,
                AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_AD_NOT_READY)
            )
        }
    }

    /**
     * Both an existing AdView and a true loaded flag are required.
     */
    override fun isAdReady(): Boolean {
        return adView != null && loaded
    }

    // ==================== 静态方法 ====================

    companion object {
        /**
         * 广告付费事件处理
         * 记录收入并上报
         * @param placement 广告实例
         * @param value 付费事件数据
         */
        private fun onPaidEvent(placement: AdMobBanner, value: AdValue) {
            // 更新收入
            placement.revenue = value.valueMicros / 1000000.0

            // 记录日志
            val logMessage = StringDecoder.StringDecryptor.decrypt("", "") + placement.revenue
            DebugLog.logDebug(DebugLog.TAG, logMessage)

            // 上报广告收入
            AdRevenueReporter.logAdValue(value)
        }
    }
}
