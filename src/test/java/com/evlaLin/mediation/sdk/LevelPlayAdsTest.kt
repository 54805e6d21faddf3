package com.evlaLin.mediation.sdk

import android.app.Activity
import android.os.Looper
import com.applovin.sdk.AppLovinMediationProvider.IRONSOURCE
import com.evlaLin.mediation.sdk.bean.AdPosBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.core.AdManager
import sdk.core.SdkManager
import java.lang.ref.SoftReference
import java.time.Duration

// Issue 20: LevelPlay's loaders when the activity the SDK holds softly is gone as their slots load.
@RunWith(RobolectricTestRunner::class)
class LevelPlayAdsTest {
    /** Runs the main looper, its clock 200 ms ahead every 20 ms of real time, until [done] or [seconds] real seconds. */
    private fun idleUntil(seconds: Int, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
        return done()
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun loaded() = AdManager.pendingAds.mapValues { (_, slots) -> slots.single().isLoaded() }

    @Test
    fun loadsThatFoundNoActivityAreRetriedOnceItIsBack() {
        val app = RuntimeEnvironment.getApplication()
        SdkManager.application = app
        val config = SdkManager.loadConfig()!!
        fun on(ids: List<AdPosBean>?) = ids?.map { it.copy(ad_type = IRONSOURCE) }
        SdkManager.sdkConfig = config.copy(ad_config = config.ad_config.run {
            copy(default_sdk_type = IRONSOURCE, rewardIds = on(rewardIds), interIds = on(interIds), nativeIds = on(nativeIds))
        })
        EvlaLinSdk.init(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        EvlaLinSdk.registerSdkListener(activity, RecordingListener())
        SdkManager.activityRef.clear() // the system reclaims the activity before LevelPlay has started

        assertTrue(idleUntil(20) { AdManager.pendingAds.size == 3 })
        idle(6) // the native's first load, 5 s after the others', finds no activity either
        assertEquals(mapOf("reward" to false, "inter" to false, "native" to false), loaded())

        SdkManager.activityRef = SoftReference(activity)
        // A failed load is tried again 3 s later, then 9 s after that.
        idle(8)
        assertEquals(mapOf("reward" to true, "inter" to true, "native" to true), loaded())
    }
}
