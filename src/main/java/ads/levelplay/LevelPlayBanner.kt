/*
 * Manages one LevelPlay banner shown inside a FrameLayout overlay attached to the activity's
 * content view. Construction creates the hidden container. The two-argument loadAd records the
 * request, moves to LOADING and, on the main thread, builds a new LevelPlayBannerAdView wired to a
 * BannerListener, which later sets loaded and calls showAd. showAd reattaches the container to the
 * current content root, positions it by bannerPosition, inserts the view and reports revenue. The
 * one-argument loadAd tears the banner down, and reloadPending repeats the last request with the
 * stored listener.
 */
package ads.levelplay

import sdk.core.AppendToString
import sdk.core.AppendStringToBuilder
import sdk.core.AdShowManager
import sdk.core.SdkManager

import peldero.BannerAdBase
import peldero.LoadState
import peldero.AdEventReporter

import app.analytics.ScreenInfo
import app.analytics.DebugLog
import app.analytics.MainThreadExecutor

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.unity3d.ads.core.extensions.removeViewFromParent
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.BannerPosition

import java.util.UUID

class LevelPlayBanner : BannerAdBase() {

    /**
     * Replaced on every load and destroyed both before replacement and on teardown; null means
     * there is nothing to show.
     */
    var bannerView: LevelPlayBannerAdView? = null
    var container: FrameLayout? = null
    var adInfo: LevelPlayAdInfo? = null
    /**
     * Set true only by BannerListener.onAdLoaded; together with a non-null bannerView it makes
     * isAdReady true.
     */
    var loaded = false


    /**
     * Latest impression data whose auctionId matched pendingAuctionId; read by onAdDisplayed to
     * set floorPrice.
     */
    var impressionData: LevelPlayImpressionData? = null

    var pendingAuctionId: String? = null

    /**
     * Registered as a global LevelPlay listener, so it filters by auction id to ignore impressions
     * from other ads or earlier loads.
     */
    val impressionListener = LevelPlayImpressionDataListener { data ->
        if (data.auctionId == pendingAuctionId) {
            impressionData = data
        }
    }

    /**
     * Needs an activity at construction; if activityRef is empty, container stays null and every
     * showAd call reports not ready.
     */
    init {
        val application = SdkManager.application
        SdkManager.activityRef.get()?.let { activity ->
            val newContainer = FrameLayout(activity).also { container = it }
            val root = activity.findViewById<FrameLayout?>(android.R.id.content)
            newContainer.apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply { gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL }
                visibility = View.GONE
            }
            root?.addView(newContainer)
        }
    }

    /**
     * This overload loads nothing: it clears and hides the container, destroys the view, resets to
     * IDLE and reports a close with false.
     */
    override fun loadAd(adUnitID: String) {
        container?.removeAllViews()
        container?.visibility = View.GONE
        bannerView?.destroy()
        bannerView = null
        loaded = false
        setState(LoadState.IDLE)
        listener?.trackAdClose(adUnitId, false)
    }

    /**
     * Does nothing until the two-argument loadAd has stored an ad unit id.
     */
    override fun reloadPending() {
        pendingRequestId?.let {
            loadAd(it, listener)
        }
    }

    override fun loadAd(adUnitID: String, listener: AdEventReporter?) {
        // Stored before validation, so reloadPending retries even an empty id, which is rejected
        // again.
        this.pendingRequestId = adUnitID
        this.listener = listener
        if (adUnitID.isEmpty()) {
            DebugLog.logError(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""))
            return
        }
        // A request already in flight is ignored, not queued; BannerListener callbacks move the
        // state out of LOADING.
        if (state == LoadState.LOADING) {
            DebugLog.logDebug(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""))
            return
        }

        startCountdown()
        setState(LoadState.LOADING)
        lastRequestTime = System.currentTimeMillis()

        // Without an activity, state stays LOADING and no request is issued, so later loads are
        // ignored unless the state changes elsewhere.
        SdkManager.activityRef.get()?.let { activity ->
            MainThreadExecutor.runOnMainThread {
                bannerView?.destroy()
                // Removing before adding keeps repeated loads from registering the listener twice.
                LevelPlay.removeImpressionDataListener(impressionListener)
                LevelPlay.addImpressionDataListener(impressionListener)
                val config = LevelPlayBannerAdView.Config.Builder()
                    .setAdSize(LevelPlayAdSize.BANNER)
                    .build()
                bannerView = LevelPlayBannerAdView(activity, adUnitID, config).apply {
                    setBannerListener(BannerListener(this@LevelPlayBanner, listener))
                    loadAd()
                }
                listener?.trackAdRequest()
            }
        }
    }

    override fun showAd(placement: String) {
        if (TextUtils.isEmpty(placement)) {
            DebugLog.logError(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""))
            return
        }

        // Placements missing from bannerVisible count as hidden and are not shown.
        if (!AdShowManager.bannerVisible.getOrDefault(placement, false)) {
            DebugLog.logError(
                DebugLog.TAG,
                AppendToString.append("", "", AppendStringToBuilder.append("", "", StringBuilder(), placement))
            )
            return
        }
        setAdUnitId(placement)
        val activity = SdkManager.activityRef.get()
        val container = this.container

        // isAdReady also sets state to READY when it returns true.
        if (activity == null || !isAdReady() || container == null) {
            listener?.trackAdError(adUnitId, AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_AD_NOT_READY))
            return
        }

        // The container is detached first because a View can have only one parent; the cached
        // context's content view is preferred over the current activity's.
        val act = SdkManager.cachedContextRef.get()
        if (act != null) {
            container?.removeViewFromParent()
            val newView = act.findViewById<FrameLayout>(android.R.id.content)
            newView.addView(container)
        } else {
            container?.removeViewFromParent()
            val newView = activity.findViewById<FrameLayout>(android.R.id.content)
            newView?.addView(container)
        }
        container.removeAllViews()
        val layoutParams = container.layoutParams as FrameLayout.LayoutParams
        ScreenInfo.density(activity)
        // The margin is 0 px, so only gravity differs between the two positions.
        val bottomDp = 0
        val bottomPx = bottomDp
        // Only Bottom places the banner at bottom center; any other bannerPosition puts it at top
        // center.
        if (BannerPosition.Bottom == bannerPosition) {
            layoutParams.bottomMargin = bottomPx
            layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        } else {
            layoutParams.topMargin = bottomPx
            layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        }
        container.layoutParams = layoutParams
        container.visibility = View.VISIBLE
        container.addView(bannerView)

        // Revenue is reported on every show using floorPrice; missing adInfo fields fall back to
        // fixed strings, and a random UUID stands in for the auction id.
        val evtListener = listener
        if (evtListener != null) {
            val unit = adUnitId
            evtListener.trackAdRevenue(
                unit,
                adInfo?.adNetwork ?: StringDecoder.StringDecryptor.decrypt("","") ,
                floorPrice,
                adInfo?.adFormat ?: StringDecoder.StringDecryptor.decrypt("",""),
                adInfo?.placementName ?: StringDecoder.StringDecryptor.decrypt("",""),
                adInfo?.auctionId ?: UUID.randomUUID().toString()

            )
        }
    }

    /**
     * A true result also pushes state to READY.
     */
    override fun isAdReady(): Boolean = (bannerView != null && loaded).also {
        if (it) setState(LoadState.READY)
    }
}
