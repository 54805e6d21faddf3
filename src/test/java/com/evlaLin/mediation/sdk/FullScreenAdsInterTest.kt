package com.evlaLin.mediation.sdk

import com.evlaLin.mediation.sdk.FullScreenAds.defaultStrategy
import com.evlaLin.mediation.sdk.FullScreenAds.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.core.AdManager
import sdk.core.AdTypeConstants
import sdk.core.AdShowManager

// Issue 4: interstitials (no rewarded or splash show in this class: those set the time the interstitial interval
// after them counts from), the native that bids higher, setInterTimeSceneEnable.
@RunWith(RobolectricTestRunner::class)
class FullScreenAdsInterTest {
    private lateinit var listener: RecordingListener

    @Before
    fun start() {
        listener = FullScreenAds.startAdMob().second
    }

    @After
    fun settle() = idle(5_000)

    @Test
    fun interstitialShowsAndCloses() {
        defaultStrategy("iv_level_end")
        EvlaLinSdk.showInterAd("iv_level_end")
        idle(5_000)
        assertEquals(listOf("onInterstitialShow:iv_level_end", "onInterstitialClose:iv_level_end"), listener.adCalls)
    }

    @Test
    fun sceneIntervalIsCheckedOnlyWhileSwitchedOn() {
        // The condition keys are hidden strings, so this one value is the scene's interval (and its daily cap).
        defaultStrategy("iv_gap", mapOf("" to 600))
        EvlaLinSdk.showInterAd("iv_gap")
        idle(5_000)
        EvlaLinSdk.showInterAd("iv_gap")
        assertEquals("onInterstitialShowFail:iv_gap,10000007", listener.adCalls.last())

        EvlaLinSdk.setInterTimeSceneEnable(false)
        try {
            EvlaLinSdk.showInterAd("iv_gap")
            idle(5_000)
        } finally {
            EvlaLinSdk.setInterTimeSceneEnable(true)
        }
        assertEquals(listOf("onInterstitialShow:iv_gap", "onInterstitialClose:iv_gap"), listener.adCalls.takeLast(2))
    }

    @Test
    fun loadedNativeBiddingHigherTakesTheInterstitialsTurn() {
        val end = System.currentTimeMillis() + 20_000
        while (!FullScreenAds.loaded(AdTypeConstants.NATIVE) && System.currentTimeMillis() < end) idle(500)
        val native = AdManager.pendingAds[AdTypeConstants.NATIVE.key]!!.first { it.isLoaded() }.loader!!
        native.price = 1.0 // the AdMob stand-in reports no bid; a network that bids higher for the native
        try {
            defaultStrategy("iv_native")
            EvlaLinSdk.showInterAd("iv_native")
            idle(5_000)
        } finally {
            native.price = 0.0
        }
        // The native is asked for under its hidden scene name (""), which NativeAdBanner.showAd refuses: the game
        // hears nothing and the interstitial stays loaded, unshown.
        assertEquals(emptyList<String>(), listener.adCalls)
        assertTrue(AdShowManager.nativeVisible[""] == true)
        assertTrue(FullScreenAds.loaded(AdTypeConstants.INTERSTITIAL))
    }
}
