/*
 * Drives banner and native display through EvlaLinSdk on Robolectric screens of two sizes and
 * through three mediation networks. startAds initialises the SDK, rewrites the loaded config's
 * network and unit lists, builds ExampleActivity, registers a RecordingListener and blocks until
 * AdManager.pendingAds holds the loaded units. Tests then call the show and hide methods. shown()
 * lists the visible containers under the activity's content view, and tests compare their
 * gravities and sizes, and the listener's call strings, in order. waitFor advances the main looper
 * in virtual 100 ms steps, so asynchronous loads and callbacks get to run between checks.
 */
package com.evlaLin.mediation.sdk

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.applovin.sdk.AppLovinMediationProvider
import com.evlaLin.example.ExampleActivity
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.bean.AdPosBean
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.BannerPosition
import com.evlaLin.mediation.sdk.enums.NativePosition
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sdk.core.AdManager
import sdk.core.AdTypeConstants
import sdk.core.SdkManager
import java.util.concurrent.TimeUnit

// Issue 5: banners and natives shown, hidden and closed through EvlaLinSdk, with the listener's callbacks.
// The game's config is given two banner and two native units of one network, so two scenes can show at once.

private const val BOTTOM = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
/**
 * Gravities are compared with each container's FrameLayout.LayoutParams.gravity.
 */
private const val TOP = Gravity.TOP or Gravity.CENTER_HORIZONTAL

/**
 * Tests the condition before each step, so one already true costs no idling. 600 rounds give up to
 * 60 s of looper time, and the 5 ms real sleep lets worker threads progress. A timeout throws with
 * the label, so the stuck wait is named.
 */
private fun waitFor(what: String, done: () -> Boolean) {
    repeat(600) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        Thread.sleep(5)
    }
    throw AssertionError("timed out waiting for $what")
}

/** init, the game's activity (with fl_ad_view) and registerSdkListener; waits until the network's units are loaded. */
private fun startAds(network: String = AppLovinMediationProvider.ADMOB): Pair<Activity, RecordingListener> {
    EvlaLinSdk.init(RuntimeEnvironment.getApplication())
    val units = listOf(AdPosBean("unit-1", network, false), AdPosBean("unit-2", network, false))
    // loadConfig must return a config (the !! throws otherwise); copy keeps all but the network
    // and the banner and native unit lists.
    val config = SdkManager.loadConfig()!!
    // Set before the activity is built and the listener registered, so the units loaded afterwards
    // are these two.
    SdkManager.sdkConfig = config.copy(ad_config = config.ad_config.copy(default_sdk_type = network, bannerIds = units, nativeIds = units))
    val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
    val listener = RecordingListener()
    EvlaLinSdk.registerSdkListener(activity, listener)
    // Banners count once two are pending; natives count only once both report isLoaded().
    waitFor("ads loaded") {
        AdManager.pendingAds[AdTypeConstants.BANNER.key]?.size == 2 &&
            AdManager.pendingAds[AdTypeConstants.NATIVE.key]?.count { it.isLoaded() } == 2
    }
    return activity to listener
}

/**
 * A prefix such as "onBanner" also matches the Show, ShowFail and Removed callbacks, so counts
 * below include every kind.
 */
private fun RecordingListener.ads(prefix: String) = calls.filter { it.startsWith(prefix) }

/** The ad containers on screen: visible children of the activity's content besides the game's own fl_ad_view. */
private fun shown(activity: Activity): List<FrameLayout> {
    val content = activity.findViewById<FrameLayout>(android.R.id.content)
    // Only direct children of content are seen; GONE or INVISIBLE ones and fl_ad_view are skipped,
    // and the cast throws if any other kind of view is left.
    return (0 until content.childCount).map { content.getChildAt(it) }
        .filter { it.id != R.id.fl_ad_view && it.visibility == View.VISIBLE }.map { it as FrameLayout }
}

private val FrameLayout.gravity get() = (layoutParams as FrameLayout.LayoutParams).gravity

/**
 * Prefers the view with id iv_ad_close, else the last ImageView child; last throws
 * NoSuchElementException if there is none.
 */
private fun FrameLayout.closeButton(): View =
    findViewById(R.id.iv_ad_close) ?: (0 until childCount).map { getChildAt(it) }.last { it is ImageView }

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h600dp") // 0.6 wide per high: a short device
class BannerNativeTest {
    @Test
    fun bannerRefusedOnShortDeviceShownWithoutTheCheckHiddenOneByOneAndAll() {
        val (activity, listener) = startAds()

        // With the check on, the show fails at once with the short-device code and no container is
        // added.
        EvlaLinSdk.showBannerAd("b1", BannerPosition.Bottom, true)
        assertEquals(listOf("onBannerShowFail:b1,${AdErrorCode.CODE_SHOW_FAILED_SHORT_DEVICE}"), listener.ads("onBanner"))
        assertEquals(emptyList<FrameLayout>(), shown(activity))

        EvlaLinSdk.showBannerAd("b1", BannerPosition.Bottom, false)
        EvlaLinSdk.showBannerAd("b2", BannerPosition.Top, false)
        // Three onBanner calls: the earlier failure plus two shows.
        waitFor("banners shown") { listener.ads("onBanner").size == 3 }
        assertEquals(listOf("onBannerShow:b1", "onBannerShow:b2"), listener.ads("onBannerShow:"))
        // One container per position: Bottom and Top.
        assertEquals(setOf(BOTTOM, TOP), shown(activity).map { it.gravity }.toSet())
        assertTrue(shown(activity).all { it.getChildAt(0) is AdView })

        // Checked without waiting, so hiding and its callback happen within the call.
        EvlaLinSdk.hideBannerAd("b1")
        assertEquals(listOf("onBannerRemoved:b1"), listener.ads("onBannerRemoved"))
        assertEquals(listOf(TOP), shown(activity).map { it.gravity })

        EvlaLinSdk.hideAllBanner()
        // b1 was removed already, so hideAllBanner adds only b2's callback to the growing list.
        assertEquals(listOf("onBannerRemoved:b1", "onBannerRemoved:b2"), listener.ads("onBannerRemoved"))
        assertEquals(emptyList<FrameLayout>(), shown(activity))
    }
}

/**
 * A taller screen than the banner test's 360x600 dp one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class BannerNativeNativeAdTest {
    @Test
    fun nativesShownWithPaddingsRemovedByHideNativeCloseButtonAndHideAllNative() {
        val (activity, listener) = startAds()
        // The window bounds give the expected pixel sizes below.
        val bounds = activity.windowManager.currentWindowMetrics.bounds

        // 75 and 134 are scaled from a 750-wide, 1334-high frame to the window. A 1080x2400 window
        // would give width 1080 - 75*1080/750 = 972 and bottom margin 134*2400/1334 = 241 (integer
        // division).
        EvlaLinSdk.showNative("n1", NativePosition.Bottom, 75, 134)
        EvlaLinSdk.showNative("n2", NativePosition.Top)
        waitFor("natives shown") { listener.ads("onNative").size == 2 }
        assertEquals(listOf("onNativeShow:n1", "onNativeShow:n2"), listener.ads("onNative"))
        // The scene that goes into fl_ad_view is a hidden string (""): other scenes go into the activity's content.
        assertEquals(0, activity.findViewById<FrameLayout>(R.id.fl_ad_view).childCount)
        // sortedBy on a Boolean puts false first, so the bottom container becomes n1;
        // destructuring needs at least two containers.
        val (n1, n2) = shown(activity).sortedBy { it.gravity != BOTTOM }
        val params = n1.layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(BOTTOM, (bounds.width() - 75 * bounds.width() / 750f).toInt(), 134 * bounds.height() / 1334),
            listOf(params.gravity, params.width, params.bottomMargin))
        // A Top native shown without paddings spans the whole window width.
        assertEquals(listOf(TOP, bounds.width()), listOf(n2.gravity, n2.layoutParams.width))
        assertTrue(n1.getChildAt(0) is NativeAdView)

        EvlaLinSdk.hideNative("n1")
        // hideNative leaves the container GONE and empty rather than removing it, which is why
        // shown() skips it.
        assertEquals(listOf(View.GONE, 0), listOf(n1.visibility, n1.childCount))
        // Closing by the button reports a removal just as hideNative does.
        n2.closeButton().performClick()
        assertEquals(listOf("onNativeRemoved:n1", "onNativeRemoved:n2"), listener.ads("onNativeRemoved"))
        assertEquals(emptyList<FrameLayout>(), shown(activity))

        // Waits for every pending native to report loaded again before the next two shows.
        waitFor("natives reloaded") { AdManager.pendingAds[AdTypeConstants.NATIVE.key]!!.all { it.isLoaded() } }
        EvlaLinSdk.showNative("n3", NativePosition.Top)
        EvlaLinSdk.showNative("n4", NativePosition.Bottom)
        waitFor("two more natives shown") { listener.ads("onNativeShow").size == 4 }
        EvlaLinSdk.hideAllNative()
        // n1 and n2 were removed earlier, so hideAllNative reports only n3 and n4.
        assertEquals(listOf("n1", "n2", "n3", "n4").map { "onNativeRemoved:$it" }, listener.ads("onNativeRemoved"))
        assertEquals(emptyList<FrameLayout>(), shown(activity))
    }
}

/** A banner and a native through MAX or LevelPlay: shown, then the banner hidden and the native closed by its button. */
private fun bannerAndNativeThrough(network: String) {
    val (activity, listener) = startAds(network)
    EvlaLinSdk.showBannerAd("b", BannerPosition.Top, false)
    EvlaLinSdk.showNative("n", NativePosition.Bottom, 0, 0)
    waitFor("shown") { listener.ads("onBanner").size + listener.ads("onNative").size == 2 }
    // The two filtered lists are joined, so each call is checked but not whether the banner or the
    // native came first.
    assertEquals(listOf("onBannerShow:b", "onNativeShow:n"), listener.ads("onBanner") + listener.ads("onNative"))
    assertEquals(setOf(TOP, BOTTOM), shown(activity).map { it.gravity }.toSet())

    EvlaLinSdk.hideBannerAd("b")
    // With the banner hidden, only the native is still visible, so single() finds its container.
    shown(activity).single().closeButton().performClick()
    assertEquals(listOf("onBannerRemoved:b", "onNativeRemoved:n"), listener.ads("onBannerRemoved") + listener.ads("onNativeRemoved"))
    assertEquals(emptyList<FrameLayout>(), shown(activity))
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class BannerNativeMaxTest {
    @Test
    fun bannerAndNativeThroughMax() = bannerAndNativeThrough(AppLovinMediationProvider.MAX)
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class BannerNativeLevelPlayTest {
    /**
     * Passes the IRONSOURCE provider constant, which selects the LevelPlay path.
     */
    @Test
    fun bannerAndNativeThroughLevelPlay() = bannerAndNativeThrough(AppLovinMediationProvider.IRONSOURCE)
}
