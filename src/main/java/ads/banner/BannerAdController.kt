/*
 * Shows a 50dp AppLovin MAX banner in a FrameLayout laid over the activity's content view. The
 * constructor builds the hidden container. loadAd(adUnitId, listener) only records the MAX unit id
 * and the reporter, so it must run before showAd. showAd(unitId) re-parents the container,
 * replaces the MaxAdView built from that recorded id and queues the ad request on the main thread.
 * BannerAdListener calls showBanner after each successful load; showBanner checks AdShowManager's
 * visibility flag, places the container at the top or bottom and puts the view in it.
 * loadAd(unitId) tears all of this down and reports a close.
 */
package ads.banner

import peldero.AdEventReporter
import peldero.BannerAdBase
import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.analytics.DebugLog
import app.analytics.MainThreadExecutor
import app.analytics.ScreenInfo
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.unity3d.ads.core.extensions.removeViewFromParent
import com.evlaLin.mediation.sdk.enums.BannerPosition
import java.util.UUID
import sdk.core.AdShowManager
import sdk.core.AppendToString
import sdk.core.SdkManager
import strings.StringDecryptor

class BannerAdController : BannerAdBase {

    // MAX ad view
    var adView: MaxAdView? = null

    // Container view for banner
    var container: FrameLayout? = null

    /**
     * Returns true as soon as showAd has created a view, even before a load finishes or if the
     * load fails.
     */
    override fun isAdReady(): Boolean {
        return adView != null
    }

    /**
     * Needs a live activity in SdkManager.activityRef. Without one the container stays null and
     * showAd later returns early.
     */
    constructor() {
        val application = SdkManager.application
        val activity = SdkManager.activityRef.get()

        if (activity != null) {
            val container = FrameLayout(activity)
            // The container is full width and 50dp tall, converted to pixels for the screen
            // density, which matches the height showBanner gives the ad view.
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppLovinSdkUtils.dpToPx(activity, 50)
            )
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            container.layoutParams = params
            // Stays GONE, taking no layout space, until showBanner makes it visible.
            container.visibility = View.GONE
            this.container = container

            val rootView = activity.findViewById<FrameLayout?>(android.R.id.content)
            rootView?.addView(container)
        }
    }

    /**
     * This overload unloads rather than loads. unitId is ignored, the view is destroyed, and the
     * close is reported against the stored adUnitId with false.
     */
    override fun loadAd(unitId: String) {
        if (container != null) {
            container!!.removeAllViews()
        }
        if (container != null) {
            container!!.visibility = View.GONE
        }

        if (adView != null) {
            // destroy releases the MAX view. Nulling the field makes isAdReady false and keeps a
            // queued requestAd from loading it.
            adView!!.destroy()
        }
        adView = null

        if (listener != null) {
            listener!!.trackAdClose(adUnitId, false)
        }
    }

    /**
     * Only stores the values. No request is made until showAd builds a MaxAdView from
     * pendingRequestId.
     */
    override fun loadAd(adUnitId: String, listener: AdEventReporter?) {
        this.pendingRequestId = adUnitId
        this.listener = listener
    }

    override fun reloadPending() {
        // Records the same id and listener again. Does nothing if no id was ever stored.
        pendingRequestId?.let { loadAd(it, listener) }
    }

    override fun showAd(unitId: String) {
        // An empty unit id is logged and ignored, and any current banner is left as it is.
        if (TextUtils.isEmpty(unitId)) {
            DebugLog.logError(DebugLog.TAG, StringDecryptor.decrypt("", ""))
            return
        }
        setAdUnitId(unitId)
        val activity = SdkManager.activityRef.get() ?: return
        if (container == null) {
            return
        }

        // Add container to current Activity
        val cachedActivity = SdkManager.cachedContextRef.get()
        if (cachedActivity != null) {
            if (container != null) {
                container!!.removeViewFromParent()
            }
            val rootView = cachedActivity.findViewById<FrameLayout>(android.R.id.content)
            rootView.addView(container)
        } else {
            // Add container to current Activity
            if (container != null) {
                container!!.removeViewFromParent()
            }
            val rootView = activity.findViewById<FrameLayout?>(android.R.id.content)
            rootView?.addView(container)
        }

        // Destroy old ad view
        if (adView != null) {
            adView!!.destroy()
        }

        // Create new MaxAdView with provided pending request id
        adView = MaxAdView(pendingRequestId)
        // BannerAdListener keeps this controller and the current activity so that onAdLoaded can
        // call showBanner.
        adView!!.setListener(BannerAdListener(this, activity))
        adView!!.setRevenueListener { ad: MaxAd? ->
            BannerAdController.notifyRevenue(
                this,
                ad!!
            )
        }
        // requestAd is queued on the main thread and runs after both listeners are set. It starts
        // the load and reports the request.
        MainThreadExecutor.runOnMainThread { BannerAdController.requestAd(this) }
    }

    companion object {

        /**
         * Runs each time MAX reports revenue for the view. The revenue becomes floorPrice, which
         * later click reports reuse. A null network name, format label or placement falls back to
         * a decrypted default, and each event gets a fresh random UUID.
         */
        fun notifyRevenue(bannerAdController: BannerAdController, ad: MaxAd) {
            bannerAdController.floorPrice = ad.revenue

            AppLovinAdapter.trackAdRevenue(ad)
            if (bannerAdController.listener != null) {
                bannerAdController.listener!!.trackAdRevenue(
                    bannerAdController.adUnitId,
                    ad.networkName ?: StringDecryptor.decrypt(
                        "",
                        ""
                    ),
                    bannerAdController.floorPrice,
                    ad.format.label ?: StringDecryptor.decrypt(
                        "",
                        ""
                    ),
                    ad.placement ?: StringDecryptor.decrypt(
                        "",
                        ""
                    ),
                    UUID.randomUUID().toString()
                )
            }
        }

        /**
         * Skips the load if the view was destroyed before this task ran, but still reports the
         * request.
         */
        private fun requestAd(bannerAdController: BannerAdController) {
            if (bannerAdController.adView != null) {
                bannerAdController.adView!!.loadAd()
            }
            if (bannerAdController.listener != null) {
                bannerAdController.listener!!.trackAdRequest()
            }
        }

        /**
         * Runs after every successful load. Nothing is shown unless AdShowManager.bannerVisible
         * maps the current adUnitId to true. A missing entry counts as false, and the refused
         * attempt is logged with the unit id.
         */
        fun showBanner(bannerAdController: BannerAdController, activity: Activity?) {
            if (TextUtils.isEmpty(bannerAdController.adUnitId)) {
                DebugLog.logError(DebugLog.TAG, StringDecryptor.decrypt("", ""))
                return
            }

            if (!AdShowManager.bannerVisible
                    .getOrDefault(bannerAdController.adUnitId, false)
            ) {
                DebugLog.logError(
                    DebugLog.TAG,
                    AppendToString.build(
                        "", "",
                        StringBuilder()
                            .append(StringDecryptor.decrypt("", ""))
                            .append(bannerAdController.adUnitId)
                    )
                )
                return
            }


            // Requires the container from the constructor. activity must be non-null;
            // BannerAdListener always passes its own non-null activity.
            val params = bannerAdController.container!!
                .layoutParams as FrameLayout.LayoutParams
            ScreenInfo.getScreenHeight(activity!!)

            // Bottom gives BOTTOM|CENTER_HORIZONTAL with a zero bottom margin. Any other position
            // pins the banner to the top with a zero top margin.
            if (BannerPosition.Bottom == bannerAdController.bannerPosition) {
                params.bottomMargin = 0
                params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            } else {
                params.topMargin = 0
                params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
            if (bannerAdController.container != null) {
                bannerAdController.container!!.layoutParams = params
            }
            if (bannerAdController.container != null) {
                bannerAdController.container!!.visibility = View.VISIBLE
            }

            if (bannerAdController.container != null) {
                // Clearing first lets a refreshed load add the same view again, since addView
                // throws if the view is still a child.
                bannerAdController.container!!.removeAllViews()
            }

            // Uses the same 50dp height as the container, so the view fills it. On a screen with
            // density 2.0 that is 100 px.
            val bannerHeight = AppLovinSdkUtils.dpToPx(activity, 50)
            if (bannerAdController.adView != null) {
                bannerAdController.adView!!.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    bannerHeight
                )
            }

            // Add the banner view to the container
            if (bannerAdController.container != null) {
                bannerAdController.container!!.addView(bannerAdController.adView)
            }
        }
    }
}
