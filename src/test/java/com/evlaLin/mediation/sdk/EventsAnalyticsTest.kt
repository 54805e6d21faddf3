package com.evlaLin.mediation.sdk

import android.app.Activity
import android.database.sqlite.SQLiteException
import android.os.Looper
import android.view.LayoutInflater
import android.widget.EditText
import app.analytics.MmkvStore
import app.analytics.ThinkingAnalyticsHelper
import app.report.EventReporter
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.evlaLin.mediation.R
import com.evlaLin.mediation.test.FragmentOne
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

// Issue 9: events kept in Room and uploaded by app.report.EventReporter; analytics; Adjust attribution.
// Hidden strings that decide here: the Room schema SQL (EventDatabaseOpenDelegate.createAllTables), so the event table
// never opens; the report-config and upload URLs; every MMKV key reads "", so the test panel's four
// attribution overrides share one slot (with everything else the SDK stores).
@RunWith(RobolectricTestRunner::class)
class EventsAnalyticsTest {
    companion object {
        // Kept for the whole class: EventReporter starts once, with the first init.
        val uncaught = CopyOnWriteArrayList<Throwable>()
    }

    private lateinit var listener: RecordingListener
    private lateinit var activity: Activity

    private fun idle(ms: Long) = repeat((ms / 50).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }

    private fun failedIn(method: String, since: Int = 0) =
        uncaught.drop(since).any { e -> e is SQLiteException && e.stackTrace.any { it.methodName == method } }

    @Before
    fun start() {
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        FullScreenAds.startAdMob().let { activity = it.first; listener = it.second }
    }

    @After
    fun stop() = Thread.setDefaultUncaughtExceptionHandler(null)

    @Test
    fun rewardedImpressionLeavesItsAnalyticsAndTriesToRecordItsEvent() {
        FullScreenAds.defaultStrategy("rv_event")
        MmkvStore.putString("", "") // the one slot every hidden key shares: the daily show counts must read as none
        val tracked = ThinkingAnalyticsHelper.getSdk()!!.trackedEvents.apply { clear() }
        val firebase = Firebase.analytics.loggedEvents.apply { clear() }
        val since = uncaught.size
        EvlaLinSdk.showRewardAd("rv_event")
        while (listener.named("onRewardVideoClose").isEmpty()) shadowOf(Looper.getMainLooper()).runOneTask()
        idle(500)
        // The paid event (2,000 micros) goes to Firebase; the reward tracks it x1000, the impression tracks its
        // network; every property key (and event name) is hidden, so each object keeps its last value.
        assertEquals(1, firebase.size)
        assertEquals(listOf(2.0, ""), tracked.map { it.second!!.get("") })
        // The impression's Event goes to EventReporter.saveEvent, whose insert fails: the table was never created.
        assertTrue(failedIn("saveEvent", since))
        // Adjust's ad revenue is sent by the branch whose hidden name matches the ad's business: none does.
        assertTrue(Adjust.trackedAdRevenues.isEmpty())
    }

    @Test
    fun theUploadTimerStopsAtItsFirstReadOfTheTable() {
        // The report config comes from a hidden URL: none arrives, so the timer's first tick flushes at once,
        // and reading the pending batch fails like every use of the table.
        assertNull(EventReporter.config)
        assertTrue(failedIn("flushPendingEvents"))
    }

    @Test
    fun adjustAttributionReachesTheGameUnlessThePanelStoredAnOverride() {
        Adjust.attribution = AdjustAttribution().apply { network = "net"; campaign = "cmp"; adgroup = "grp"; creative = "crt" }
        val panel = LayoutInflater.from(activity).inflate(R.layout.wsdk_fragment_one, null)
        FragmentOne.resetAdjustInfo(panel, panel)
        EvlaLinSdk.requestAdjustInfo()
        idle(100)
        assertEquals(listOf("onAdjustCallBack:true,net,cmp,grp,crt"), listener.named("onAdjustCallBack"))
        assertEquals("net", EvlaLinSdk.getNetwork())

        // The panel saves network, campaign, ad group and creative under one hidden key: the last one wins.
        panel.findViewById<EditText>(R.id.et_adjust_network).setText("n1")
        panel.findViewById<EditText>(R.id.et_adjust_campaign).setText("c1")
        panel.findViewById<EditText>(R.id.et_adjust_adgroup).setText("g1")
        panel.findViewById<EditText>(R.id.et_adjust_creative).setText("k1")
        FragmentOne.saveAdjustInfo(panel, panel)
        assertEquals(listOf("k1", "k1", "k1", "k1"),
            listOf(EvlaLinSdk.getNetwork(), EvlaLinSdk.getCampaign(), EvlaLinSdk.getAdgroup(), EvlaLinSdk.getCreative()))
    }
}
