/*
 * Loads and shows a MAX native ad inside containerView. loadAd(adUnitId, listener) starts a
 * request and a countdown under the LOADING state. showAd attaches the container to a host
 * activity, and createNativeAdView then moves the waiting ad from pendingAd into renderedAd. The
 * single-argument loadAd does the opposite: it clears the shown ad, destroys it, returns to IDLE
 * and reports a close. Lifecycle resume and pause events resume and pause the countdown.
 */
package ads.banner

import peldero.AdEventReporter
import peldero.LoadState
import peldero.NativeAdBase
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.analytics.DebugLog
import codec.StringCodec
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.unity3d.ads.core.extensions.removeViewFromParent
import com.evlaLin.mediation.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sdk.core.AdShowManager
import sdk.core.AppendStringToBuilder
import sdk.core.AppendToString
import sdk.core.SdkManager
import java.util.UUID

class NativeAdPresenter : NativeAdBase(), DefaultLifecycleObserver {
    var nativeAdLoader: MaxNativeAdLoader? = null
    var nativeAdView: MaxNativeAdView? = null
    /**
     * Holds the loaded ad that is waiting to be shown; isAdReady checks only this field.
     */
    var pendingAd: MaxAd? = null
    /**
     * Holds the ad currently placed in the view; it is destroyed whenever it is replaced or
     * cleared.
     */
    var renderedAd: MaxAd? = null

    init {
        // Each new presenter runs BannerAttachCoroutine once on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            BannerAttachCoroutine(this@NativeAdPresenter).run()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        resumeCountdown()
    }

    override fun onPause(owner: LifecycleOwner) {
        pauseCountdown()
    }

    override fun loadAd(adUnitId: String) {

        // Despite its name, this overload tears down the displayed ad instead of requesting one.
        containerView?.removeAllViews()
        containerView?.visibility = View.GONE
        this@NativeAdPresenter.cancelCountdown()

        renderedAd?.let {
            nativeAdLoader?.destroy(it)
            renderedAd = null
        }

        setState(LoadState.IDLE)
        // Passes false, unlike AdEventAdapter.onAdHidden, which passes true.
        listener?.trackAdClose(adUnitId, false)
    }

    override fun reloadPending() {
        pendingRequestId?.let { loadAd(it, listener) }
    }

    override fun loadAd(adUnitId: String, listener: AdEventReporter?) {
        // Stored before the LOADING check, so a later reloadPending uses the newest id and
        // listener even when this call is dropped.
        this@NativeAdPresenter.pendingRequestId = adUnitId
        this@NativeAdPresenter.listener = listener

        // A request made while one is already loading is ignored apart from a debug log.
        if (state == LoadState.LOADING) {
            DebugLog.logDebug(DebugLog.TAG, StringCodec.decode("", ""))
            return
        }

        cancelCountdown()
        startCountdown()
        setState(LoadState.LOADING)
        lastRequestTime = System.currentTimeMillis()

        // The loader is built once and then reused, so it keeps the adUnitId of the first request
        // even if later calls pass a different id.
        nativeAdLoader = nativeAdLoader ?: MaxNativeAdLoader(adUnitId)
        // Both listeners are set again on every request, so events go to the newest listener.
        nativeAdLoader?.setRevenueListener { onAdRevenue(this, it) }
        nativeAdLoader?.setNativeAdListener(NativeAdLoadListener(this, listener))
        nativeAdLoader?.loadAd()
        listener?.trackAdRequest()
    }

    override fun showAd(adUnitId: String) {
        if (TextUtils.isEmpty(adUnitId)) {
            DebugLog.logError(DebugLog.TAG, StringCodec.decode("", ""))
            return
        }

        // Shows only units that AdShowManager marks visible; a unit with no entry counts as not
        // visible.
        if (!AdShowManager.nativeVisible.getOrDefault(adUnitId, false)) {
            DebugLog.logError(
                DebugLog.TAG,
                AppendToString.appendAndBuild(
                    "", "",
                    AppendStringToBuilder.append("", "", StringBuilder(), adUnitId)
                )
            )
            return
        }

        this@NativeAdPresenter.setAdUnitId(adUnitId)
        val containerView = containerView

        // Without a ready ad and a container, the call returns silently.
        if (isAdReady() && containerView != null) {
            // Detached first because an Android view can have only one parent, and addView would
            // throw otherwise.
            containerView.removeViewFromParent()

            // Attach the container to the host activity and keep that activity for the ad view
            val hostActivity = when (this@NativeAdPresenter.adUnitId) {
                // One decoded unit id is placed in fl_ad_view of the cached main activity. Other
                // ids go into the content view of the cached context, or of activityRef when that
                // context is gone.
                StringCodec.decode("", "") -> {
                    val mainActivityRef = SdkManager.cachedMainActivityRef.get()
                    mainActivityRef?.findViewById<FrameLayout>(R.id.fl_ad_view)
                        ?.addView(containerView)
                    mainActivityRef
                }

                else -> {
                    SdkManager.cachedContextRef.get()?.also {
                        it.findViewById<FrameLayout>(android.R.id.content)
                            ?.addView(containerView)
                    } ?: run {
                        val mainActivityRef = SdkManager.activityRef.get()
                        mainActivityRef?.findViewById<FrameLayout>(android.R.id.content)
                            ?.addView(containerView)
                        mainActivityRef
                    }
                }
            }

            // The ad view and the second countdown start only if a host activity was found.
            if (hostActivity != null) {
                createNativeAdView(hostActivity, adUnitId)
                startCountdown2()
            }
        }
    }

    private fun createNativeAdView(context: Context, adUnitId: String) {
        val adView = if (nativeAdView != null) {
            DebugLog.logDebug(DebugLog.TAG, StringCodec.decode("", ""))
            nativeAdView
        } else {
            DebugLog.logDebug(DebugLog.TAG, StringCodec.decode("", ""))
            MaxNativeAdViewBinder.Builder(R.layout.wsdk_native_custom_ad_view)
                .setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view)
                .setAdvertiserTextViewId(R.id.advertiser_text_view)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setOptionsContentViewGroupId(R.id.options_view)
                .setStarRatingContentViewGroupId(R.id.star_rating_view)
                .setCallToActionButtonId(R.id.cta_button)
                .build()
                .let { MaxNativeAdView(it, SdkManager.getApplication()) }
        }

        updateLayout()

        if (adView != null) {
            // Only a newly built view is rendered with pendingAd; a reused nativeAdView is added
            // as it is.
            if (nativeAdView == null) {
                nativeAdLoader?.render(adView, pendingAd)
            }

            containerView?.removeAllViews()
            containerView?.visibility = View.VISIBLE
            containerView?.addView(adView)
            // The previous ad is destroyed and pendingAd is cleared, so isAdReady stays false
            // until the next load.
            renderedAd?.let { nativeAdLoader?.destroy(it) }
            renderedAd = pendingAd
            pendingAd = null

            // Every unit except the decoded id gets a 24dp close button with 12dp margins. For
            // example, at density 2.0 the button is 48px and each margin is 24px.
            if (StringCodec.decode("", "") != adUnitId) {
                ImageView(context).apply {
                    setImageResource(R.drawable.wsdk_icon_close)
                    layoutParams =
                        FrameLayout.LayoutParams(
                            (24 * context.resources.displayMetrics.density).toInt(),
                            (24 * context.resources.displayMetrics.density).toInt()
                        ).apply {
                            gravity = Gravity.END or Gravity.TOP
                            topMargin = (12 * context.resources.displayMetrics.density).toInt()
                            rightMargin = (12 * context.resources.displayMetrics.density).toInt()
                        }
                    setOnClickListener { closeAd(adUnitId, it) }
                }.also { containerView?.addView(it) }
            }
        }
    }

    override fun destroyAd() {
        // Only the waiting ad is destroyed; renderedAd is left in place.
        nativeAdLoader?.destroy(pendingAd)
        pendingAd = null
    }

    override fun isAdReady(): Boolean {
        // A held ad with a null nativeAd still counts as ready, because null != true evaluates to
        // true.
        return pendingAd != null && pendingAd?.nativeAd?.isExpired != true
    }

    companion object {

        private fun onAdRevenue(presenter: NativeAdPresenter, ad: MaxAd) {
            // Overwrites floorPrice, so any later report that reads floorPrice carries this ad's
            // revenue.
            presenter.floorPrice = ad.revenue
            presenter.listener?.trackAdRevenue(
                presenter.adUnitId,
                ad.networkName ?: StringCodec.decode("", ""),
                presenter.floorPrice,
                ad.format.label ?: StringCodec.decode("", ""),
                ad.placement ?: StringCodec.decode("", ""),
                UUID.randomUUID().toString()
            )
            AppLovinAdapter.trackAdRevenue(ad)
        }

        private fun closeAd(adUnitId: String, view: View) {
            AdShowManager.hideNative(adUnitId)
        }

    }
}
