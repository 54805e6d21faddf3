/*
 * A single test checks that a rewarded show made after registerSdkListener but before init, and an
 * interstitial shown straight after init, each reach the listener as a show failure with its own
 * code.
 */
package com.evlaLin.mediation.sdk

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// Issue 4: what a show meets before the SDK, then the ad network, has started.
@RunWith(RobolectricTestRunner::class)
class FullScreenAdsBeforeStartTest {
    @Test
    fun showsBeforeInitAndBeforeTheNetworkStartsAreRefused() {
        val listener = RecordingListener()
        EvlaLinSdk.registerSdkListener(Robolectric.buildActivity(Activity::class.java).setup().get(), listener)
        EvlaLinSdk.showRewardAd("rv_early")

        EvlaLinSdk.init(RuntimeEnvironment.getApplication())
        // No idling after init, so the ad network has not started when this show is asked for.
        EvlaLinSdk.showInterAd("iv_early")
        assertEquals(listOf("onRewardVideoShowFail:rv_early,10000016", "onInterstitialShowFail:iv_early,10000017"), listener.adCalls)
    }
}
