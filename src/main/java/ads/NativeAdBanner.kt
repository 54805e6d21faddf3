/*
 * Shows a bottom-anchored native ad banner inside a FrameLayout container that this object creates
 * on the current activity and later moves to whichever host view showAd picks. loadAd with a
 * listener runs the load state machine: the first call after construction is only deferred, a call
 * during LOADING is dropped, and any other call arms the countdown and starts loadNativeAd on the
 * main thread. showAd needs a loaded nativeAd and a true visibility flag for the request id. It
 * fills an inflated NativeAdView, then hands the ad to previousNativeAd, so every shown ad needs a
 * fresh load before the next show. The one-argument loadAd tears down the displayed banner and
 * resets state to IDLE.
 */
package ads

import peldero.AdEventReporter
import peldero.LoadState
import peldero.NativeAdBase
import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.analytics.DebugLog
import app.analytics.MainThreadExecutor
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.unity3d.ads.core.extensions.removeViewFromParent
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sdk.core.AdShowManager
import sdk.core.AppendStringToBuilder
import sdk.core.AppendToString
import sdk.core.SdkManager
import strings.StringDecryptor

class NativeAdBanner : NativeAdBase(), DefaultLifecycleObserver {

    /**
     * The loaded ad waiting to be shown; isAdReady depends only on this being non-null, and showAd
     * clears it after displaying it.
     */
    var nativeAd: NativeAd? = null
    /**
     * The ad currently on screen, kept so it can be destroyed when a newer ad replaces it or when
     * the banner is torn down.
     */
    private var previousNativeAd: NativeAd? = null
    var pendingKey = ""
    /**
     * Set at the end of init so the first two-argument loadAd call is deferred rather than run at
     * once.
     */
    private var firstLoad = false

    init {
        // Without an activity, containerView stays unset; showAd then reports not-ready and the
        // one-argument loadAd does nothing to it.
        SdkManager.activityRef.get()?.let { activity ->
            containerView = FrameLayout(activity)
            val root = activity.findViewById<FrameLayout>(android.R.id.content)
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Full width and wrap-content height with bottom gravity place the banner along the
            // bottom edge of the content area.
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            containerView?.layoutParams = params
            // Hidden until showAd attaches an ad view; the one-argument loadAd hides it again.
            containerView?.visibility = View.GONE
            containerView?.setBackgroundColor(Color.RED)
            root?.addView(containerView)
        }

        // Registration runs on the main dispatcher, after the constructor has returned.
        CoroutineScope(Dispatchers.Main).launch {
            LifecycleObserverRegistrar(this@NativeAdBanner).register()
        }
        firstLoad = true;
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)

        // The countdown follows the lifecycle: it is paused in onPause and resumed here.
        resumeCountdown()
    }

    override fun onPause(owner: LifecycleOwner) {
        pauseCountdown()
    }

    /**
     * Despite its name, this overload does no loading; it clears and hides the container, stops
     * the countdown, destroys the displayed ad and reports a close.
     */
    override fun loadAd(reqId: String) {
        containerView?.removeAllViews()
        containerView?.visibility = View.GONE

        cancelCountdown()

        // Only the displayed ad is destroyed here; an ad that is loaded but not yet shown stays in
        // nativeAd.
        previousNativeAd?.destroy()
        previousNativeAd = null

        // 把状态机复位成“空闲”
        state = LoadState.IDLE

        listener?.trackAdClose(adUnitId, false)
    }

    override fun loadAd(reqId: String, strategy: AdEventReporter?) {
        // 30000 ms, so the countdown started below covers 30 seconds.
        timeoutMillis = 30000 // -- 超时30秒

        pendingRequestId = reqId
        listener = strategy

        // The first call stores the request id and listener, then waits 5000 ms and calls
        // reloadPending instead of loading; state is not changed on this path.
        if (firstLoad) {
            firstLoad = false
            MainThreadExecutor.mainHandler.postDelayed({
                reloadPending()
            }, 5000L)
            return;
        }

        // A second request while one is in flight is logged and dropped without touching the
        // running countdown.
        if (state == LoadState.LOADING) {
            DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
            return
        }

        // The countdown is cancelled before restarting so a leftover timer cannot fire for this
        // request.
        cancelCountdown()
        startCountdown()


        state = LoadState.LOADING
        lastRequestTime = System.currentTimeMillis()

        val activity = SdkManager.activityRef.get()
        if (activity != null) {
            // The coroutine switches straight back to Main, so loadNativeAd always runs on the
            // main thread.
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    loadNativeAd(activity, reqId, strategy, this@NativeAdBanner)
                }
            }
        } else {
            // With no activity, the load fails at once: the timer is stopped, state returns to
            // IDLE and the listener gets the activity-null fill error with 0 as the last argument.
            timer?.cancel()
            state = LoadState.IDLE
            val code = AdErrorCode.fromCode(AdErrorCode.CODE_FILL_FAILED_ACTIVITY_NULL)
            listener?.trackAdLoadFailed(code.message, code.code, 0)
        }
    }

    /**
     * Destroys only the pending ad; previousNativeAd, which may be on screen, is left as is.
     */
    override fun destroyAd() {
        nativeAd?.destroy()
        nativeAd = null

        // 广告对象销毁
    }

    override fun showAd(reqId: String) {
        // An empty request id is logged and nothing is shown or reported to the listener.
        if (TextUtils.isEmpty(reqId)) {
            val msg = StringDecryptor.decrypt("", "")
            DebugLog.logError(DebugLog.TAG, msg)
            return
        }

        // 页面切换见Container记录
        if (!AdShowManager.nativeVisible.getOrDefault(reqId, false)) {
            // Reached when reqId has no entry in AdShowManager.nativeVisible or maps to false,
            // because getOrDefault treats a missing key as false.
            val msg = StringBuilder().run {
                AppendToString.appendToString(
                    "", "",
                    AppendStringToBuilder.appendStringToBuilder("", "", this, reqId)
                )
            }

            DebugLog.logError(DebugLog.TAG, msg)
            return
        }

        setAdUnitId(reqId)

        val nativeAdView = containerView

        if (isAdReady() && nativeAdView != null) {
            // The container must leave its old parent first, because addView on a view that
            // already has a parent throws IllegalStateException.
            nativeAdView.removeViewFromParent()

            var aContext: Activity?

            if (adUnitId == StringDecryptor.decrypt("", "")) {
                // For this one unit id, the banner goes into the fl_ad_view slot of the cached
                // main activity instead of the content root.
                aContext = SdkManager.cachedMainActivityRef.get()
                aContext?.findViewById<FrameLayout>(R.id.fl_ad_view)?.addView(containerView)
            } else {
                // For other ids, the cached context is preferred, with the current activity as the
                // fallback.
                aContext = SdkManager.cachedContextRef.get() ?: SdkManager.activityRef.get()

                aContext?.findViewById<FrameLayout>(android.R.id.content)?.addView(containerView)
            }

            if (aContext != null) {
                val inflater = ContextCompat.getSystemService(aContext, LayoutInflater::class.java)
                // Inflated with a null root, so the view has no parent until it is added to the
                // container below.
                val adView = inflater?.inflate(R.layout.wsdk_layout_native_admob, null) as NativeAdView

                // 绑定视图
                adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)
                adView.headlineView = adView.findViewById<TextView>(R.id.ad_headline)
                adView.bodyView = adView.findViewById<TextView>(R.id.ad_body)
                adView.callToActionView = adView.findViewById<Button>(R.id.ad_call_to_action)
                adView.iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)
                adView.priceView = adView.findViewById<TextView>(R.id.ad_price)
                adView.starRatingView = adView.findViewById<RatingBar>(R.id.ad_stars)
                adView.storeView = adView.findViewById<TextView>(R.id.ad_store)
                adView.advertiserView = adView.findViewById<TextView>(R.id.ad_advertiser)

                (adView.findViewById<TextView>(R.id.ad_headline)).text = nativeAd?.headline

                nativeAd?.mediaContent?.let { mediaContent ->
                    adView.findViewById<MediaView>(R.id.ad_media).mediaContent = mediaContent
                    val vc: VideoController = mediaContent.videoController
                    // Video lifecycle callbacks are attached only when the media has video.
                    if (mediaContent.hasVideoContent()) {
                        vc.videoLifecycleCallbacks = VideoLifecycleAdapter()
                    }
                }

                // Missing text assets become INVISIBLE, so their space stays in the layout; a
                // missing icon is set to GONE instead.
                nativeAd?.body?.also {
                    adView.findViewById<TextView>(R.id.ad_body).visibility = View.VISIBLE;
                    (adView.findViewById<TextView>(R.id.ad_body)).text = nativeAd?.body
                } ?: run {
                    adView.findViewById<TextView>(R.id.ad_body).visibility = View.INVISIBLE;
                }

                nativeAd?.callToAction?.also {
                    adView.findViewById<TextView>(R.id.ad_call_to_action).visibility = View.VISIBLE;
                    (adView.findViewById<TextView>(R.id.ad_call_to_action)).text = nativeAd?.callToAction
                } ?: run {
                    adView.findViewById<TextView>(R.id.ad_call_to_action).visibility = View.INVISIBLE;
                }

                nativeAd?.icon?.also {
                    (adView.findViewById<ImageView>(R.id.ad_app_icon)).setImageDrawable(nativeAd?.icon?.drawable)
                    adView.findViewById<ImageView>(R.id.ad_app_icon).visibility = View.VISIBLE;
                } ?: run {
                    adView.findViewById<ImageView>(R.id.ad_app_icon).visibility = View.GONE;
                }

                nativeAd?.price?.also {
                    adView.findViewById<TextView>(R.id.ad_price).visibility = View.VISIBLE;
                    (adView.findViewById<TextView>(R.id.ad_price)).text = nativeAd?.price
                } ?: run {
                    adView.findViewById<TextView>(R.id.ad_price).visibility = View.INVISIBLE;
                }

                nativeAd?.store?.also {
                    adView.findViewById<TextView>(R.id.ad_store).visibility = View.VISIBLE;
                    (adView.findViewById<TextView>(R.id.ad_store)).text = nativeAd?.store
                } ?: run {
                    adView.findViewById<TextView>(R.id.ad_store).visibility = View.INVISIBLE;
                }

                // starRating is a Double and RatingBar takes a Float, hence the toFloat
                // conversion.
                nativeAd?.starRating?.also {
                    (adView.findViewById<RatingBar>(R.id.ad_stars)).rating = nativeAd?.starRating!!.toFloat()
                    adView.findViewById<RatingBar>(R.id.ad_stars).visibility = View.VISIBLE;
                } ?: run {
                    adView.findViewById<RatingBar>(R.id.ad_stars).visibility = View.INVISIBLE;
                }

                nativeAd?.advertiser?.also {
                    (adView.findViewById<TextView>(R.id.ad_advertiser)).text = nativeAd?.advertiser
                    adView.findViewById<TextView>(R.id.ad_advertiser).visibility = View.VISIBLE;
                } ?: run {
                    adView.findViewById<TextView>(R.id.ad_advertiser).visibility = View.INVISIBLE;
                }

                // The ad is copied to a local so the null check and setNativeAd use the same
                // object.
                val ad = nativeAd
                if (ad != null) {
                    updateLayout()
                    // setNativeAd comes after all asset views are bound and filled, so the
                    // registered views hold this ad's content.
                    adView.setNativeAd(ad) // -- NativeAd实现 -> AdView
                    containerView?.removeAllViews()
                    containerView?.addView(adView) // -- containerView.addView(宿主AdView)
                    containerView?.visibility = View.VISIBLE
                    // The newly shown ad becomes previousNativeAd and nativeAd is cleared, so
                    // isAdReady returns false until another load succeeds.
                    previousNativeAd?.destroy()
                    previousNativeAd = nativeAd
                    nativeAd = null

                    // The close button is added for every request id except this one.
                    if (StringDecryptor.decrypt("", "") != reqId) {
                        val closeIcon = ImageView(aContext).apply {
                            setImageResource(R.drawable.wsdk_icon_close)

                            // 24 dp converted to pixels; at density 2.0 the icon is 48 px square
                            // with 24 px margins, and at 2.625 it is 63 px with 31 px margins,
                            // since toInt truncates 31.5.
                            val size = 24
                            layoutParams = FrameLayout.LayoutParams(
                                (size * aContext.resources.displayMetrics.density).toInt(),
                                (size * aContext.resources.displayMetrics.density).toInt()
                            ).apply {
                                gravity = Gravity.END or Gravity.TOP
                                topMargin = (12 * aContext.resources.displayMetrics.density).toInt()
                                rightMargin = (12 * aContext.resources.displayMetrics.density).toInt()
                            }
                        }

                        containerView?.addView(closeIcon)

                        closeIcon.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(vView: View) {
                                // Clicking calls AdShowManager.hideNative for the same request id
                                // that showAd was given.
                                AdShowManager.hideNative(reqId)
                            }
                        })
                    }
                }
            }
        } else {
            // Reached when no ad is loaded or no container exists; the listener gets the
            // show-failed-not-ready error.
            listener?.trackAdError(adUnitId, AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_AD_NOT_READY))
        }
    }

    /**
     * Ready only between a successful load and the next showAd, which sets nativeAd to null.
     */
    override fun isAdReady(): Boolean = nativeAd != null
}
