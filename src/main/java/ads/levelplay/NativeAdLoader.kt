/*
 * Keeps one LevelPlay native ad and draws it into a bottom-anchored FrameLayout over an activity,
 * with a countdown tied to that activity's lifecycle. Construction creates the hidden container
 * and registers the loader as a lifecycle observer. loadAd(requestId, listener) defers the first
 * request by five seconds, then marks the load LOADING and builds a LevelPlayNativeAd on the main
 * thread through the companion helper. isAdReady reads only pendingAd. showAd inflates the native
 * layout into a host chosen by position, binds pendingAd's fields, registers the views and moves
 * the ad to shownAd, and the single-argument loadAd tears that shown ad down again.
 */
package ads.levelplay

import peldero.AdEventReporter
import peldero.LoadState
import peldero.NativeAdBase
import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.analytics.DebugLog
import app.analytics.MainThreadExecutor
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.unity3d.ads.core.extensions.removeViewFromParent
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strings.StringDecryptor
import sdk.core.AdShowManager
import sdk.core.AppendStringToBuilder
import sdk.core.AppendStringToString
import sdk.core.AppendToString
import sdk.core.SdkManager

class NativeAdLoader : NativeAdBase(), DefaultLifecycleObserver {

    /**
     * pendingAd holds an ad that has not been displayed yet, and shownAd holds the one registered
     * to views. showAd moves the first into the second and destroys any earlier shownAd.
     */
    var pendingAd: LevelPlayNativeAd? = null
    var shownAd: LevelPlayNativeAd? = null

    var impressionData: LevelPlayImpressionData? = null
    var auctionId: String? = null

    /**
     * LevelPlay delivers impressions for all ads, so only data whose auction id matches auctionId
     * is stored here.
     */
    val impressionListener = LevelPlayImpressionDataListener { data ->
        if (data.auctionId == auctionId) {
            impressionData = data
        }
    }

    /**
     * init sets this to true, and loadAd clears it so that only the first request is deferred.
     */
    var isFirstLoad: Boolean = false

    /**
     * If no activity exists at construction time, containerView stays null and showAd later
     * reports the ad as not ready.
     */
    init {
        val activity = SdkManager.activityRef.get()
        if (activity != null) {
            containerView = FrameLayout(activity)
            val root = activity.findViewById<FrameLayout>(android.R.id.content)
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the container spans the
            // bottom of the screen.
            val lp = FrameLayout.LayoutParams(-1, -2).apply { gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL }
            containerView?.layoutParams = lp
            containerView?.visibility = View.GONE
            root?.addView(containerView)
        }
        // The activity is looked up again inside the coroutine. An activity that is not a
        // LifecycleOwner gets no observer, so the countdown is then never paused or resumed.
        CoroutineScope(Dispatchers.Main).launch {
            (SdkManager.activityRef.get() as? LifecycleOwner)?.lifecycle?.addObserver(this@NativeAdLoader)
        }
        isFirstLoad = true
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        resumeCountdown()
    }

    override fun onPause(owner: LifecycleOwner) {
        pauseCountdown()
    }

    /**
     * Readiness depends only on pendingAd and ignores state. showAd checks separately that the
     * container exists.
     */
    override fun isAdReady(): Boolean {
        return pendingAd != null
    }

    /**
     * Only the ad that has not been shown is destroyed here. A displayed ad is released by the
     * single-argument loadAd or replaced in showAd.
     */
    override fun destroyAd() {
        pendingAd?.destroyAd()
        pendingAd = null
    }

    /**
     * The parameter is not used. The method empties and hides the container, stops the countdown,
     * destroys shownAd, returns to IDLE and reports a close with false for the last shown unit id.
     */
    override fun loadAd(adUnitId: String) {
        containerView?.removeAllViews()
        containerView?.visibility = View.GONE
        cancelCountdown()
        shownAd?.destroyAd()
        shownAd = null
        setState(LoadState.IDLE)
        listener?.trackAdClose(this.adUnitId, false)
    }

    override fun reloadPending() {
        val reqId = pendingRequestId ?: return
        loadAd(reqId, listener)
    }

    override fun loadAd(requestId: String, eventListener: AdEventReporter?) {
        // Each request resets the timeout to 30 seconds before any countdown starts.
        timeoutMillis = 30_000L
        pendingRequestId = requestId
        listener = eventListener

        if (isFirstLoad) {
            // The very first request is deferred by five seconds.
            isFirstLoad = false
            // After five seconds, reloadPending re-enters loadAd with the stored id and listener,
            // and because isFirstLoad is now false that call takes the else branch. State is not
            // changed during the wait, so another loadAd in that window starts its own load at
            // once.
            MainThreadExecutor.mainHandler.postDelayed({ reloadPending() }, 5000L)
        } else {
            if (state == LoadState.LOADING) {
                DebugLog.logDebug(DebugLog.TAG, StringDecryptor.getString("", ""))
                return
            }
            // Cancelling first stops an earlier countdown from running alongside the new one.
            cancelCountdown()
            startCountdown()
            setState(LoadState.LOADING)
            lastRequestTime = System.currentTimeMillis()
            MainThreadExecutor.runOnMainThread { loadAd(this, requestId, eventListener) }
        }
    }

    override fun showAd(position: String) {
        if (TextUtils.isEmpty(position)) {
            val message = StringDecryptor.getString("", "")
            DebugLog.logError(DebugLog.TAG, message)
            return
        }
        // A position shows only when nativeVisible maps it to true, and unknown positions count as
        // hidden.
        val canShow = AdShowManager.nativeVisible.getOrDefault(position, false)
        if (!canShow) {
            val message = AppendToString.append(
                "", "",
                AppendStringToBuilder.append("", "", StringBuilder(), position)
            )
            DebugLog.logError(DebugLog.TAG, message)
            return
        }
        adUnitId = position
        val container = containerView
        if (!isAdReady() || container == null) {
            listener?.trackAdError(adUnitId, AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_AD_NOT_READY))
            return
        }
        // The container is detached so it can move between hosts, because Android's addView throws
        // for a view that already has a parent.
        container.removeViewFromParent()
        // One specific position goes into fl_ad_view on the cached main activity. Other positions
        // go into the content view of the cached context activity, or of the current activity when
        // none is cached. The chosen activity also supplies the inflater.
        val activity: Activity? = when (adUnitId) {
            StringDecryptor.getString("", "") -> {
                val mainActivity = SdkManager.cachedMainActivityRef.get()
                mainActivity?.findViewById<FrameLayout>(R.id.fl_ad_view)?.addView(container)
                mainActivity
            }
            else -> {
                val cachedActivity = SdkManager.cachedContextRef.get()
                if (cachedActivity != null) {
                    cachedActivity.findViewById<FrameLayout>(android.R.id.content)?.addView(container)
                    cachedActivity
                } else {
                    val currentActivity = SdkManager.activityRef.get()
                    currentActivity?.findViewById<FrameLayout>(android.R.id.content)?.addView(container)
                    currentActivity
                }
            }
        }
        // With no host activity, the container stays detached and pendingAd is kept for a later
        // call.
        if (activity == null) return

        val inflater = ContextCompat.getSystemService(activity, LayoutInflater::class.java)
        val nativeAdView = inflater?.inflate(R.layout.wsdk_layout_native, null) as NativeAdLayout

        val titleView = nativeAdView.findViewById<TextView>(R.id.ad_title)
        val advertiserView = nativeAdView.findViewById<TextView>(R.id.ad_advertiser)
        val bodyView = nativeAdView.findViewById<TextView>(R.id.ad_body)

        val iconView = nativeAdView.findViewById<ImageView>(R.id.ad_app_icon)
        val mediaView = nativeAdView.findViewById<LevelPlayMediaView>(R.id.ad_media)
        val ctaView = nativeAdView.findViewById<TextView>(R.id.ad_call_to_action)

        val closeButton = nativeAdView.findViewById<ImageView>(R.id.iv_ad_close)
        // The close button is shown for every position except one, and a click asks AdShowManager
        // to hide that position.
        if (StringDecryptor.getString("", "") != position) {
            closeButton.visibility = View.VISIBLE
            closeButton.setOnClickListener { onCloseClicked(position, it) }
        } else {
            closeButton.visibility = View.GONE
        }

        titleView.text = pendingAd?.title ?: ""
        bodyView.text = pendingAd?.body ?: ""
        advertiserView.text = pendingAd?.advertiser ?: ""
        // The advertiser and body rows collapse when their text is null or empty, and the call to
        // action falls back to a fixed string.
        if (TextUtils.isEmpty(pendingAd?.advertiser)) {
            advertiserView.visibility = View.GONE
        } else {
            advertiserView.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(pendingAd?.body)) {
            bodyView.visibility = View.GONE
        } else {
            bodyView.visibility = View.VISIBLE
        }
        ctaView.text = pendingAd?.callToAction ?: StringDecryptor.getString("", "")

        // The icon is shown only when both the icon and its drawable are present.
        val icon = pendingAd?.icon
        if (icon != null) {
            val drawable = icon.drawable
            if (drawable != null) {
                iconView.setImageDrawable(drawable)
                iconView.visibility = View.VISIBLE
            } else {
                iconView.visibility = View.GONE
            }
        } else {
            iconView.visibility = View.GONE
        }

        // These assignments tell NativeAdLayout which child fills each role before
        // registerNativeAdViews binds the ad. The advertiser and close views are not registered.
        nativeAdView.titleView = titleView
        nativeAdView.iconView = iconView
        nativeAdView.mediaView = mediaView
        nativeAdView.callToActionView = ctaView
        nativeAdView.bodyView = bodyView
        updateLayout()
        val adToRegister = pendingAd ?: return
        // Clearing the container keeps exactly one native view inside it. The previous shownAd is
        // destroyed only after the new ad has been registered.
        container.removeAllViews()
        container.visibility = View.VISIBLE
        container.addView(nativeAdView)
        nativeAdView.registerNativeAdViews(adToRegister)
        shownAd?.destroyAd()
        shownAd = pendingAd
        pendingAd = null
    }

    private fun onCloseClicked(adUnitId: String, v: View) {
        AdShowManager.hideNative(adUnitId)
    }

    companion object {
        /**
         * On a missing activity, the countdown stops, the state becomes FAILED and the failure is
         * reported, and no request is tracked.
         */
        private fun loadAd(adLoader: NativeAdLoader, adUnitId: String, listener: AdEventReporter?) {
            val activity = SdkManager.activityRef.get() ?: run {
                adLoader.timer?.cancel()
                adLoader.setState(LoadState.FAILED)
                AdErrorCode.fromCode(AdErrorCode.CODE_FILL_FAILED_ACTIVITY_NULL).let {
                    adLoader.listener?.trackAdLoadFailed(it.message, it.code, 0)
                }
                return
            }

            // Removing before adding avoids a duplicate registration of this listener across
            // loads.
            LevelPlay.removeImpressionDataListener(adLoader.impressionListener)
            LevelPlay.addImpressionDataListener(adLoader.impressionListener)

            val message = AppendStringToString.append("", "", StringBuilder(), adUnitId)
            DebugLog.logDebug(DebugLog.TAG, message)

            // The ad unit id is passed as the placement name, and the reporter and this loader
            // both go to NativePeldeRo as the ad's listener.
            val levelPlayNativeAd = LevelPlayNativeAd.Builder()
                .withActivity(activity)
                .withPlacementName(adUnitId)
                .withListener(NativePeldeRo(listener, adLoader))
                .build()
            levelPlayNativeAd.loadAd()

            // The request is tracked only after loadAd has been called on the new ad.
            listener?.trackAdRequest()
        }
    }

}
