package com.evlaLin.mediation.sdk

import android.app.Activity
import android.os.Looper
import ack.AckUtils
import ack.AdStrategyManager
import ads.banner.AppLovinAdapter
import ads.levelplay.LevelPlayAdapter
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import com.evlaLin.mediation.sdk.bean.AdPosBean
import com.evlaLin.mediation.sdk.enums.MaxResourceType
import com.evlaLin.mediation.sdk.enums.SdkInitState
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.UserMessagingPlatform
import com.unity3d.mediation.LevelPlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.core.AdManager
import sdk.core.AdShowManager
import sdk.core.SdkManager
import java.time.Duration

// Issue 3: registerSdkListener starts the network the config names (strategy wait, consent, init, slots load);
// the three mediation debuggers; trackMaxEvent / trackMaxVirtualResourceTransaction. One JVM per class.

/** Puts the game's config (the example's assets file) in force with [network] named throughout. */
internal fun useConfigOn(network: String) {
    SdkManager.application = RuntimeEnvironment.getApplication()
    val config = SdkManager.loadConfig()!!
    fun on(ids: List<AdPosBean>?) = ids?.map { it.copy(ad_type = network) }
    SdkManager.sdkConfig = config.copy(ad_config = config.ad_config.run {
        copy(default_sdk_type = network, rewardIds = on(rewardIds), interIds = on(interIds),
            splashIds = on(splashIds), bannerIds = on(bannerIds), nativeIds = on(nativeIds))
    })
}

/** EvlaLinSdk.init and registerSdkListener as the game calls them, the game's config naming [network] throughout. */
internal fun startAdsWith(network: String, beforeRegister: () -> Unit = {}): Activity {
    useConfigOn(network)
    val app = RuntimeEnvironment.getApplication()
    EvlaLinSdk.init(app)
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    beforeRegister()
    EvlaLinSdk.registerSdkListener(activity, RecordingListener())
    return activity
}

/** Runs the main looper, its clock [stepMs] ahead every 20 ms of real time, until [done] or [seconds] real seconds. */
internal fun idleUntil(seconds: Int, stepMs: Long = 200, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        Thread.sleep(20)
    }
    return done()
}

/** Ad type key -> loader class of its slot, "+" once loaded; waits until [upFront] slots have loaded. */
private fun slots(upFront: Int): Map<String, String?> {
    idleUntil(10) { AdManager.pendingAds.values.flatten().count { it.isLoaded() } == upFront }
    return AdManager.pendingAds.mapValues { (_, s) -> s.single().loader?.run { javaClass.simpleName + if (isAdReady()) "+" else "" } }
}

@RunWith(RobolectricTestRunner::class)
class AdNetworksAdmobTest {
    @Test
    fun registerSdkListenerStartsAdmobAndItsSlotsLoad() {
        // The user's uuid (which the login keeps) lets the strategy fetch run; its URL is a hidden string (""), so
        // every try fails and the strategies never get ready: the 10 s wait (real time) ends, then consent is asked.
        startAdsWith(AppLovinMediationProvider.ADMOB) { AckUtils.TokenStore.saveToken("user-1") }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AdStrategyManager.isLoading)
        // The looper clock runs at half speed, so the 16 s start timer is not what starts the network.
        assertTrue(idleUntil(20, stepMs = 10) { MobileAds.initializeCount == 1 })
        assertFalse(SdkManager.sessionActive)
        assertTrue(UserMessagingPlatform.getConsentInformation(SdkManager.application).canRequestAds())
        assertEquals(
            mapOf("reward" to "RewardedAdLoader+", "inter" to "InterstitialAdapter+", "splash" to "AppOpenAdLoader+",
                "banner" to "AdMobBanner+", "native" to "NativeAdBanner+"),
            slots(5)
        )
        assertEquals(SdkInitState.SUCCESS, AdShowManager.initState)
        assertTrue(idleUntil(5) { !AdStrategyManager.isLoading })
        assertFalse(AdStrategyManager.isReady)
    }

    @Test
    fun admobDebuggerOpensTheAdInspector() {
        startAdsWith(AppLovinMediationProvider.ADMOB)
        shadowOf(Looper.getMainLooper()).idle()
        val opened = MobileAds.adInspectorOpenCount
        EvlaLinSdk.showAdmobMediationDebugger()
        assertEquals(opened + 1, MobileAds.adInspectorOpenCount)
    }
}

@RunWith(RobolectricTestRunner::class)
class AdNetworksMaxTest {
    @Test
    fun registerSdkListenerStartsMaxItsSlotsLoadAndMaxEventsWaitForTheInit() {
        startAdsWith(AppLovinMediationProvider.MAX)
        EvlaLinSdk.trackMaxEvent("level_start")
        val events = AppLovinSdk.getInstance(SdkManager.application).eventService.trackedEvents
        assertTrue(events.isEmpty())

        assertTrue(idleUntil(10) { AppLovinAdapter.isReady() })
        assertEquals("example-max-app-key", AppLovinSdk.getInstance(null).initializationConfiguration?.sdkKey)
        assertEquals(listOf("level_start" to null), events)
        EvlaLinSdk.trackMaxEvent("level_end")
        // The transaction's event name and both parameter names are hidden strings (""): the amount overwrites the type.
        EvlaLinSdk.trackMaxVirtualResourceTransaction(MaxResourceType.EARN, 5L)
        assertEquals(listOf("level_start" to null, "level_end" to null, "" to mapOf("" to 5L)), events)

        // The MAX banner keeps its unit and makes its view when shown.
        assertEquals(
            mapOf("reward" to "RewardedAdAdapter+", "inter" to "InterstitialAdWrapper+", "splash" to "AppOpenAdAdapter+",
                "banner" to "BannerAdController", "native" to "NativeAdPresenter+"),
            slots(4)
        )
    }

    @Test
    fun maxDebuggerShowsTheMediationDebugger() {
        startAdsWith(AppLovinMediationProvider.MAX)
        val sdk = AppLovinSdk.getInstance(SdkManager.application)
        val shown = sdk.mediationDebuggerShownCount
        EvlaLinSdk.showMaxMediationDebugger()
        assertEquals(shown + 1, sdk.mediationDebuggerShownCount)
    }
}

@RunWith(RobolectricTestRunner::class)
class AdNetworksLevelPlayTest {
    @Test
    fun registerSdkListenerStartsLevelPlayAfterARetryAndItsTestSuiteLaunches() {
        LevelPlay.failNextInits = 1
        startAdsWith(AppLovinMediationProvider.IRONSOURCE)
        // Before the init the debugger launches nothing; it stores the flag that has the init set the test-suite
        // metadata. The flag's key is a hidden string (""), the key the foreground time is stored under every 5 s too,
        // so by the init the flag is gone and no metadata is set.
        EvlaLinSdk.showISMediationDebugger()
        assertEquals(0, LevelPlay.testSuiteLaunchCount)

        assertTrue(idleUntil(10) { LevelPlayAdapter.isReady() })
        assertEquals(listOf("example-levelplay-app-key", "example-levelplay-app-key"), LevelPlay.initRequests.map { it.appKey })
        assertTrue(LevelPlay.metaData.isEmpty())
        // LevelPlay has no app-open ad: the splash slot gets no loader.
        assertEquals(
            mapOf("reward" to "RewardedAdapter+", "inter" to "InterstitialAdLoader+", "splash" to null,
                "banner" to "LevelPlayBanner+", "native" to "NativeAdLoader+"),
            slots(4)
        )
        EvlaLinSdk.showISMediationDebugger()
        assertEquals(1, LevelPlay.testSuiteLaunchCount)
    }
}

@RunWith(RobolectricTestRunner::class)
class AdNetworksLevelPlayFailTest {
    @Test
    fun levelPlayInitThatKeepsFailingIsTriedThreeTimesThenLeftFailed() {
        LevelPlay.failNextInits = 10
        startAdsWith(AppLovinMediationProvider.IRONSOURCE)
        assertTrue(idleUntil(10) { LevelPlay.initRequests.size == 3 })
        idleUntil(2) { false }
        assertEquals(3, LevelPlay.initRequests.size)
        assertEquals(SdkInitState.FAIL, AdShowManager.initState)
        assertEquals("1init failed", AdShowManager.initFailMessage) // hidden prefix and separator read as ""
        assertFalse(LevelPlayAdapter.isReady())
        assertTrue(AdManager.pendingAds.isEmpty())
    }
}
