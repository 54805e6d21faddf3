package com.evlaLin.mediation.sdk

import android.app.Activity
import android.os.Looper
import ack.AdStrategyManager
import app.analytics.DeviceIdentity
import com.applovin.sdk.AppLovinMediationProvider
import com.evlaLin.mediation.ad.FullAdActivity
import com.evlaLin.mediation.sdk.bean.Strategy
import com.evlaLin.mediation.sdk.enums.AdBanType
import com.evlaLin.mediation.sdk.enums.SdkInitState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.core.AdManager
import sdk.core.AdTypeConstants
import sdk.core.AdShowManager
import sdk.core.SdkManager
import java.lang.ref.SoftReference
import java.time.Duration

// What the FullScreenAds*Test classes share.
object FullScreenAds {
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun loaded(type: AdTypeConstants) = AdManager.pendingAds[type.key]?.any { it.isLoaded() } == true

    // init (once, as a game does) + registerSdkListener with the AdMob stand-in (config default_sdk_type "admob");
    // waits until the network has started and the full-screen slots have loaded (the tests of a class share it).
    fun startAdMob(): Pair<Activity, RecordingListener> {
        val first = !SdkManager.isApplicationInitialized
        if (first) EvlaLinSdk.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val listener = RecordingListener()
        EvlaLinSdk.registerSdkListener(activity, listener)
        val end = System.currentTimeMillis() + 30_000
        while (!(AdShowManager.initState == SdkInitState.SUCCESS && loaded(AdTypeConstants.REWARD) &&
                loaded(AdTypeConstants.INTERSTITIAL) && loaded(AdTypeConstants.SPLASH) && DeviceIdentity.cachedDeviceId != null) &&
            System.currentTimeMillis() < end) {
            idle(500)
            Thread.sleep(20)
        }
        // The device id AdIdFetcher stores at init has a hidden key, as the day's ad counters have; with the stand-in
        // decryptor both are "", and reading the counters fails on it until the foreground loop (ForegroundAdTask,
        // every 5 s) writes that key again.
        if (first) idle(5_000)
        assertEquals(SdkInitState.SUCCESS, AdShowManager.initState)
        return activity to listener
    }

    // The same start with every ad unit of the game's config on AppLovin MAX.
    fun startMax(): Pair<Activity, RecordingListener> {
        useConfigOn(AppLovinMediationProvider.MAX)
        return startAdMob()
    }

    // Without a fetched strategy (the strategy URL is hidden) a scene is shown only under a default strategy of its
    // name (AdStrategyManager.getStrategy); the tests give their scenes one that is on and has no conditions.
    fun defaultStrategy(scene: String, cond: Map<String, Any> = emptyMap()) {
        AdStrategyManager.strategies[scene] = Strategy(cond.toMutableMap(), 1, 100, scene)
    }
}

// Issue 4: rewarded ads, splash through FullAdActivity, setRemoveAd / isRemoveAd.
@RunWith(RobolectricTestRunner::class)
class FullScreenAdsTest {
    private lateinit var activity: Activity
    private lateinit var listener: RecordingListener

    @Before
    fun start() {
        FullScreenAds.startAdMob().let { activity = it.first; listener = it.second }
    }

    @After
    fun settle() = FullScreenAds.idle(5_000) // let the reloads after a show finish before the next test

    @Test
    fun rewardedShowReachesShowAndCloseWithReward_thenNothingLoadedFails() {
        FullScreenAds.defaultStrategy("rv_level_end")
        EvlaLinSdk.showRewardAd("rv_level_end")
        var tasks = 0
        while (listener.named("onRewardVideoClose").isEmpty() && tasks++ < 10_000) {
            shadowOf(Looper.getMainLooper()).runOneTask()
        }
        assertEquals(listOf("onRewardVideoShow:rv_level_end", "onRewardVideoClose:rv_level_end,true"), listener.adCalls)
        assertFalse(AdShowManager.adShowingLock)

        // Right after the close the used ad is gone and the next one is still loading.
        EvlaLinSdk.showRewardAd("rv_level_end")
        assertEquals("onRewardVideoShowFail:rv_level_end,10000003", listener.adCalls.last())
    }

    @Test
    fun rewardedSceneWithoutStrategyIsRefusedWithNoConfig() {
        EvlaLinSdk.showRewardAd("rv_no_strategy")
        FullScreenAds.idle(5_000)
        assertEquals(listOf("onRewardVideoShowFail:rv_no_strategy,10000010"), listener.adCalls)
    }

    @Test
    fun removedTypesAreRefused() {
        FullScreenAds.defaultStrategy("rv_removed")
        FullScreenAds.defaultStrategy("iv_removed")
        EvlaLinSdk.setRemoveAd(AdBanType.REWARD, true)
        assertTrue(EvlaLinSdk.isRemoveAd(AdBanType.REWARD))
        assertFalse(EvlaLinSdk.isRemoveAd(AdBanType.ALL))
        EvlaLinSdk.showRewardAd("rv_removed")

        EvlaLinSdk.setRemoveAd(AdBanType.ALL, true)
        assertTrue(EvlaLinSdk.isRemoveAd(AdBanType.ALL))
        EvlaLinSdk.showInterAd("iv_removed")
        AdShowManager.showSplash("sp_removed", true)
        FullScreenAds.idle(5_000)
        assertEquals(
            listOf("onRewardVideoShowFail:rv_removed,10000012", "onInterstitialShowFail:iv_removed,10000012"),
            listener.adCalls
        )
        assertNull(shadowOf(activity).nextStartedActivity)

        EvlaLinSdk.setRemoveAd(AdBanType.ALL, false)
        assertFalse(EvlaLinSdk.isRemoveAd(AdBanType.REWARD))
    }

    @Test
    fun splashShowsThroughFullAdActivity() {
        AdShowManager.showSplash("sp_no_strategy", false)
        assertNull(shadowOf(activity).nextStartedActivity)

        val shown = AdShowManager.splashShowCount
        AdShowManager.showSplash("sp_forced", true)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(FullAdActivity::class.java.name, intent.component?.className)
        val full = Robolectric.buildActivity(FullAdActivity::class.java, intent).setup().get()
        var tasks = 0
        while (!full.isFinishing && tasks++ < 10_000) shadowOf(Looper.getMainLooper()).runOneTask()
        assertEquals(shown + 1, AdShowManager.splashShowCount)
        assertTrue(full.isFinishing)
        assertFalse(AdShowManager.adShowingLock)

        // Right after the close the spent ad is gone and the next one is still loading: no splash starts.
        AdShowManager.showSplash("sp_forced", true)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}

// Issue 20: a MAX interstitial whose reload found no activity loads again once the game's activity is back.
@RunWith(RobolectricTestRunner::class)
class FullScreenAdsMaxTest {
    @Test
    fun interstitialReloadWithoutActivityLoadsOnceTheActivityIsBack() {
        val (activity, listener) = FullScreenAds.startMax()
        FullScreenAds.defaultStrategy("iv_max")
        EvlaLinSdk.showInterAd("iv_max")
        // The activity's soft reference is cleared (as under memory pressure) when the shown ad closes and reloads.
        SdkManager.activityRef = SoftReference(null)
        FullScreenAds.idle(1_000)
        assertEquals(listOf("onInterstitialShow:iv_max", "onInterstitialClose:iv_max"), listener.adCalls)
        assertFalse(FullScreenAds.loaded(AdTypeConstants.INTERSTITIAL))

        // The activity is back: the retry of the failed load (3 s after it) loads the interstitial.
        SdkManager.activityRef = SoftReference(activity)
        FullScreenAds.idle(5_000)
        assertTrue(FullScreenAds.loaded(AdTypeConstants.INTERSTITIAL))
    }
}
