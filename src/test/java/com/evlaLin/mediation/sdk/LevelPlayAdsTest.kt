package com.evlaLin.mediation.sdk

import android.os.Looper
import com.applovin.sdk.AppLovinMediationProvider.IRONSOURCE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.core.AdManager
import sdk.core.SdkManager
import java.lang.ref.SoftReference
import java.time.Duration

// Issue 20: LevelPlay's loaders when the activity the SDK holds softly is gone as their slots load.
@RunWith(RobolectricTestRunner::class)
class LevelPlayAdsTest {
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun loaded() = listOf("reward", "inter", "native").associateWith { AdManager.pendingAds.getValue(it).single().isLoaded() }

    @Test
    fun loadsThatFoundNoActivityAreRetriedOnceItIsBack() {
        val activity = startAdsWith(IRONSOURCE)
        SdkManager.activityRef.clear() // the system reclaims the activity before LevelPlay has started

        assertTrue(idleUntil(20) { AdManager.pendingAds.size == 5 })
        idle(6) // the native's first load, 5 s after the others', finds no activity either
        assertEquals(mapOf("reward" to false, "inter" to false, "native" to false), loaded())

        SdkManager.activityRef = SoftReference(activity)
        // A failed load is tried again 3 s later, then 9 s after that.
        idle(8)
        assertEquals(mapOf("reward" to true, "inter" to true, "native" to true), loaded())
    }
}
