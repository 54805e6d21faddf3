package com.evlaLin.mediation.sdk

import android.app.Activity
import android.database.sqlite.SQLiteException
import android.os.Looper
import ack.StrategyManager
import app.analytics.MmkvStore
import app.analytics.ThinkingAnalyticsHelper
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.squareup.moshi.JsonDataException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.core.SdkManager
import java.security.NoSuchAlgorithmException
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

// Issue 8: requestGameConfig -> onGameStrategyUpdate, setUserScene.
// Hidden strings decide much here: every MMKV key reads "", so the cached strategy list, the test panel's
// network override (read as the attribution channel) and the chosen ids share one slot, and a scene's
// stored choice is kept under the scene name alone; RequestSigner.digestHex asks for a hidden
// algorithm; the Room schema SQL (EventDatabaseOpenDelegate.createAllTables) is hidden, so the event table never opens.
@RunWith(RobolectricTestRunner::class)
class GameStrategyTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val listener = RecordingListener()
    private val uncaught = CopyOnWriteArrayList<Throwable>()

    // "home" is offered twice: for channel "fb" (h1, h2) and for "organic" (o1); "shop" once (s1)
    private val strategies = """[
        {"channels":["fb"],"country":[],"scene_name":"home","user_type":"","strategy":[{"rate":40,"strategy_id":"h1"},{"rate":60,"strategy_id":"h2"}]},
        {"channels":["organic"],"country":[],"scene_name":"home","user_type":"","strategy":[{"rate":100,"strategy_id":"o1"}]},
        {"channels":["organic"],"country":[],"scene_name":"shop","user_type":"","strategy":[{"rate":100,"strategy_id":"s1"}]}]"""

    private fun idle(ms: Long) = repeat((ms / 50).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }

    @Before
    fun start() {
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        SdkManager.sdkListener = null
        EvlaLinSdk.init(app)
        idle(1000)
        Adjust.attribution = AdjustAttribution().apply { network = "organic" }
        MmkvStore.putString("home", "")
        MmkvStore.putString("shop", "")
        MmkvStore.putString("", "")
    }

    @After
    fun stop() = Thread.setDefaultUncaughtExceptionHandler(null)

    private fun register() {
        EvlaLinSdk.registerSdkListener(Robolectric.buildActivity(Activity::class.java).setup().get(), listener)
        idle(500)
        listener.calls.clear()
    }

    @Test
    fun cachedStrategiesWithStoredChoicesReachTheGame() {
        register()
        MmkvStore.putString("home", "h2")
        MmkvStore.putString("shop", "s1")
        MmkvStore.putString("", strategies)
        EvlaLinSdk.requestGameConfig()
        idle(200)
        assertEquals(listOf("onGameStrategyUpdate:true,[home, shop]"), listener.named("onGameStrategyUpdate"))
        assertEquals("h2", StrategyManager.selectedStrategies["home"]!!.strategy_id)
        // The channel is the shared slot (the list itself), not Adjust's "organic": "home" keeps its first config.
        assertEquals(listOf("fb"), StrategyManager.sceneConfigs["home"]!!.channels)
        val uniqAppend = ThinkingAnalyticsHelper.getSdk()!!.userOperations.last()
        assertEquals("user_uniqAppend", uniqAppend.first)
        assertEquals("[\"h2\",\"s1\"]", uniqAppend.second.getJSONArray("").toString())
        // The chosen ids overwrite the list in the shared slot.
        assertEquals("[\"h2\",\"s1\"]", MmkvStore.getString("", ""))
    }

    @Test
    fun withoutAStoredChoiceTheWeightedPickStopsAtTheHiddenDigest() {
        register()
        MmkvStore.putString("", strategies)
        assertThrows(NoSuchAlgorithmException::class.java) { EvlaLinSdk.requestGameConfig() }
        idle(200)
        assertTrue(listener.named("onGameStrategyUpdate").isEmpty())
    }

    @Test
    fun noneCachedAsksAdjustAndReportsFailure() {
        register()
        MmkvStore.putString("", "")
        EvlaLinSdk.requestGameConfig()
        idle(200)
        assertEquals(1, listener.named("onGameStrategyUpdate").size)
        assertTrue(listener.named("onGameStrategyUpdate")[0].startsWith("onGameStrategyUpdate:false,"))
    }

    @Test
    fun readyBeforeTheListenerAppliesAgainOnRegister() {
        MmkvStore.putString("home", "h1")
        MmkvStore.putString("shop", "s1")
        MmkvStore.putString("", strategies)
        EvlaLinSdk.requestGameConfig()
        idle(200)
        assertTrue(StrategyManager.isStrategiesReady)
        // Registering applies again; the shared slot now holds the chosen ids, which do not parse as configs.
        assertThrows(JsonDataException::class.java) {
            EvlaLinSdk.registerSdkListener(Robolectric.buildActivity(Activity::class.java).setup().get(), listener)
        }
        assertTrue(listener.named("onGameStrategyUpdate").isEmpty())
    }

    @Test
    fun setUserSceneTracksTheSceneAndTriesToRecordItsEvent() {
        register()
        uncaught.clear()
        EvlaLinSdk.setUserScene("level_win", 7, "{\"stars\":3}")
        idle(1000)
        val tracked = ThinkingAnalyticsHelper.getSdk()!!.trackedEvents.last { it.first == "level_win" }.second!!
        assertEquals(3, tracked.getInt("stars"))
        assertEquals(7, tracked.getInt("level"))
        // The level Event goes to EventReporter.saveEvent, whose insert fails: the table was never created.
        assertTrue(uncaught.any { e -> e is SQLiteException && e.stackTrace.any { it.methodName == "saveEvent" } })
    }
}
