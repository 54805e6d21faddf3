/*
 * Robolectric tests call EvlaLinSdk's device and app helpers (advertising id, vibration, country
 * code, install days, screen shape, clipboard, store page, review, push and deep-link intents,
 * permission results, teardown) and check the effects through Robolectric shadows and the state
 * the analytics, billing and ad libraries expose. SdkManager's flags live in singletons, so tests
 * that must see an uninitialised SDK call freshProcess first. start must run before helpers that
 * need init, and it blocks until background start-up has both returned and stored the advertising
 * id.
 */
package com.evlaLin.mediation.sdk

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.os.Vibrator
import app.analytics.MmkvStore
import app.analytics.ThinkingAnalyticsHelper
import app.analytics.VibratorHelper
import app.billing.PurchaseReporter
import app.report.EventReporter
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.play.core.review.ReviewManagerFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.core.SdkManager
import strings.StringDecryptor
import java.time.Duration
import java.util.TimeZone
import java.util.UUID

// Issue 10: device and app helpers. Hidden strings: system service names (vibrator, clipboard), every
// storage key (all "", so the GAID, the country code and the first open share one slot), the store
// page's intent action, URI prefix and package, and the MAX deep-link action.
@RunWith(RobolectricTestRunner::class)
class DeviceHelpersTest {
    /**
     * A getter, so every use reads the Application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val listener = RecordingListener()
    /**
     * Random for each test instance, so the wait in start can only pass once this run's id is
     * stored, not one left by an earlier test.
     */
    private val gaid = "gaid-" + UUID.randomUUID()
    private lateinit var activity: Activity
    /**
     * A getter, so every read shadows whatever vibrator service the current Application returns.
     */
    private val shadowVibrator get() = shadowOf(app.getSystemService(Vibrator::class.java))

    // A fresh process: not initialised, no listener.
    private fun freshProcess() {
        // Clearing both flags makes the next init take its start-up path again and leaves no
        // listener to receive calls until registration.
        SdkManager.isApplicationInitialized = false
        SdkManager.sdkListener = null
    }

    // init and registerSdkListener, then wait until start-up has stored this test's advertising id.
    private fun start() {
        // Set before init so start-up reads this test's id.
        AdvertisingIdClient.info = AdvertisingIdClient.Info(gaid, false)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        EvlaLinSdk.init(app)
        EvlaLinSdk.registerSdkListener(activity, listener)
        // The getter and the stored value must both match, because start-up stores the id in the
        // background after init returns.
        waitFor { EvlaLinSdk.getGaId() == gaid && MmkvStore.getString(StringDecryptor.decrypt("", ""), "") == gaid }
    }

    @Test
    fun gaIdIsEmptyBeforeInitThenTheAdvertisingId() {
        freshProcess()
        AdvertisingIdClient.info = AdvertisingIdClient.Info(gaid, false)
        // Before init the getter returns "" even though the advertising client already has an id.
        assertEquals("", EvlaLinSdk.getGaId())
        start()
    }

    @Test
    fun vibrateIsRefusedBeforeInitAndFindsNoVibratorAfter() {
        freshProcess()
        VibratorHelper.vibrator = app.getSystemService(Vibrator::class.java)
        EvlaLinSdk.vibrate(100)
        // A vibrate call made before init never reaches the vibrator.
        assertFalse(shadowVibrator.isVibrating)
        start()
        EvlaLinSdk.vibrate(100)
        // After start, a one-shot vibration of 100 ms is recorded.
        assertEquals(100L, shadowVibrator.milliseconds)
        // Without a vibrator the helper asks for the hidden service name and gets none.
        VibratorHelper.vibrator = null
        EvlaLinSdk.vibrate(200)
        // The helper's lookup leaves the vibrator null, and the 200 ms call has no effect.
        assertNull(VibratorHelper.vibrator)
    }

    @Test
    fun amplitudePatternAndCancelReachTheVibrator() {
        start()
        VibratorHelper.vibrator = app.getSystemService(Vibrator::class.java)
        EvlaLinSdk.vibrate(300, 400)
        assertEquals(300L, shadowVibrator.milliseconds)
        // A repeat index past the end is the last one; sizes that differ vibrate nothing.
        EvlaLinSdk.vibratePattern(longArrayOf(0, 50, 60), intArrayOf(0, 255, 0), 7)
        assertEquals(listOf(0L, 50L, 60L), shadowVibrator.pattern.toList())
        // Three entries give indices 0 to 2, so the requested 7 is clamped to 2.
        assertEquals(2, shadowVibrator.repeat)
        EvlaLinSdk.vibratePattern(longArrayOf(10, 20), intArrayOf(1), 0)
        // The pattern of two durations and one amplitude is dropped, so the earlier pattern stays.
        assertEquals(listOf(0L, 50L, 60L), shadowVibrator.pattern.toList())
        EvlaLinSdk.vibrateCancel()
        assertTrue(shadowVibrator.isCancelled)
    }

    @Test
    fun countryCodeReadsTheSlotTheAdvertisingIdWasStoredIn() {
        // The IP-info answer never comes (hidden URL); the shared hidden key holds the GAID.
        start()
        assertEquals(gaid, EvlaLinSdk.getCountryCode())
    }

    @Test
    fun installDaysCountWholeDaysAndNeverGoBelowZero() {
        // Fixes the default zone so day boundaries do not depend on the machine running the test.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        start()
        // The first open stored at init was overwritten by the GAID in the shared slot: read as today.
        assertEquals(0, EvlaLinSdk.getInstallDays())
        // The first-open time is stored in seconds, not milliseconds.
        val now = System.currentTimeMillis() / 1000
        MmkvStore.putLong(StringDecryptor.decrypt("", ""), now - 3 * 86400)
        // 3 × 86400 s in the past counts as 3 whole days.
        assertEquals(3, EvlaLinSdk.getInstallDays())
        MmkvStore.putLong(StringDecryptor.decrypt("", ""), now + 2 * 86400)
        // A first open 2 days in the future gives a negative difference, which is reported as 0.
        assertEquals(0, EvlaLinSdk.getInstallDays())
    }

    @Test
    fun shortDeviceIsAWideScreen() {
        // At 400×600 dp the width-to-height ratio is about 0.67, which counts as short; at 360×800
        // dp it is 0.45, which does not.
        RuntimeEnvironment.setQualifiers("w400dp-h600dp")
        assertTrue(EvlaLinSdk.isShortDevice(Robolectric.buildActivity(Activity::class.java).setup().get()))
        RuntimeEnvironment.setQualifiers("w360dp-h800dp")
        assertFalse(EvlaLinSdk.isShortDevice(Robolectric.buildActivity(Activity::class.java).setup().get()))
    }

    @Test
    fun copyToClipboardFindsNoClipboardService() {
        start()
        // The clipboard lookup returns null and the call throws before any clip is set.
        assertThrows(NullPointerException::class.java) { EvlaLinSdk.copyToClipboard("code-123") }
        assertFalse(app.getSystemService(ClipboardManager::class.java).hasPrimaryClip())
    }

    @Test
    fun openGameAppStoreStartsTheStorePage() {
        start()
        EvlaLinSdk.openGameAppStore()
        // The store page is started from the activity registered in start.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("", intent.action)
        assertEquals(Uri.parse(activity.packageName), intent.data)
    }

    @Test
    fun requestReviewLaunchesPlayReviewElseStorePageElseFails() {
        start()
        EvlaLinSdk.requestReview(activity)
        // First path: the Play review flow is launched on the given activity.
        assertEquals(activity, ReviewManagerFactory.launchedFlows.last().first)

        // A failed review request falls back to starting the store page.
        ReviewManagerFactory.requestFailure = Exception("no review")
        EvlaLinSdk.requestReview(activity)
        assertEquals("", shadowOf(activity).nextStartedActivity.action)

        // Now startActivity throws when no activity resolves, so the fallback fails too and the
        // listener gets onReviewTriggerFail.
        shadowOf(app).checkActivities(true)
        EvlaLinSdk.requestReview(activity)
        assertEquals(listOf("onReviewTriggerFail:"), listener.named("onReviewTriggerFail"))
        // The failure is set on a static, so it is cleared for later tests.
        ReviewManagerFactory.requestFailure = null
    }

    @Test
    fun pushIntentsReachOnPushMessageClickAndDeepLinksGoToMax() {
        freshProcess()
        // A push intent handled before init is kept and delivered as p-1 once the listener
        // registers.
        EvlaLinSdk.initFirebaseMessage(Robolectric.buildActivity(Activity::class.java).get(), Intent().putExtra("push_id", "p-1"))
        start()
        assertEquals(listOf("onPushMessageClick:p-1"), listener.named("onPushMessageClick"))
        EvlaLinSdk.initFirebaseMessage(activity, Intent().putExtra("push_id", "p-2"))
        val uri = Uri.parse("game://open")
        // One intent with data both reports its push id and passes its URI to AppLovin as a deep
        // link.
        EvlaLinSdk.onNewIntent(Intent("", uri).putExtra("push_id", "p-3"))
        assertEquals(listOf("onPushMessageClick:p-1", "onPushMessageClick:p-2", "onPushMessageClick:p-3"), listener.named("onPushMessageClick"))
        assertEquals(listOf(uri), AppLovinSdk.getInstance(app).processedDeepLinks)
    }

    @Test
    fun permissionResultStoresTheUserFlagWhenItChanges() {
        start()
        val ops = ThinkingAnalyticsHelper.getSdk()!!.userOperations
        // Only operations added after this count are checked.
        val before = ops.size
        val perms = arrayOf("android.permission.POST_NOTIFICATIONS")
        EvlaLinSdk.onRequestPermissionsResult(999, perms, intArrayOf(PackageManager.PERMISSION_DENIED))
        EvlaLinSdk.onRequestPermissionsResult(999, perms, intArrayOf(PackageManager.PERMISSION_GRANTED))
        EvlaLinSdk.onRequestPermissionsResult(999, perms, intArrayOf(PackageManager.PERMISSION_GRANTED))
        EvlaLinSdk.onRequestPermissionsResult(1, perms, intArrayOf(PackageManager.PERMISSION_DENIED))
        // Denied stores false, granted stores true, a second grant is unchanged and adds nothing,
        // and request code 1 is ignored: two operations.
        assertEquals(listOf("""{"":false}""", """{"":true}"""), ops.drop(before).map { it.second.toString() })
    }

    @Test
    fun onDestroyStopsTimerBillingVibratorAndEventJob() {
        start()
        // Waits for billing to connect so onDestroy has a connection to end.
        waitFor { PurchaseReporter.isConnected }
        VibratorHelper.vibrator = app.getSystemService(Vibrator::class.java)
        // Set false first, so a timer tick still running during the 20 s idle would show up as
        // true.
        SdkManager.sessionActive = false
        EvlaLinSdk.onDestroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertFalse(SdkManager.sessionActive)
        assertFalse(PurchaseReporter.billingManager.billingClient!!.isReady)
        assertNull(VibratorHelper.vibrator)
        assertTrue(shadowVibrator.isCancelled)
        assertTrue(EventReporter.job.isCancelled)
    }
}
