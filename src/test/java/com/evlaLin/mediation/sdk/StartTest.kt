/*
 * Checks the SDK's start-up entry points through SdkManager's shared state. init must mark the
 * application initialized. registerSdkListener must keep the listener and the activity only when
 * called on the main thread. setOpenLog must toggle verbose logging, and the version name is read
 * through the app.
 */
package com.evlaLin.mediation.sdk

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.core.SdkManager

// Issue 2: init, registerSdkListener on and off the main thread, setOpenLog, getSDKVersionName.
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun initThenRegisterOnMainThreadKeepsActivityAndListener() {
        EvlaLinSdk.init(app)
        // Runs whatever was posted to Robolectric's paused main looper before the state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(SdkManager.isApplicationInitialized)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val listener = RecordingListener()
        EvlaLinSdk.registerSdkListener(activity, listener)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(listener, SdkManager.sdkListener)
        // The activity is held through a reference that may be cleared, hence the safe call; the
        // local val keeps the activity reachable here.
        assertSame(activity, SdkManager.activityRef?.get())
    }

    @Test
    fun registerOffTheMainThreadRegistersNothing() {
        EvlaLinSdk.init(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val thread = Thread { EvlaLinSdk.registerSdkListener(activity, RecordingListener()) }
        thread.start()
        // join makes sure the off-thread call has returned before the listener is checked.
        thread.join()
        assertNull(SdkManager.sdkListener)
    }

    @Test
    fun setOpenLogSwitchesVerboseLog() {
        EvlaLinSdk.setOpenLog(true)
        assertTrue(SdkManager.verboseLog)
        EvlaLinSdk.setOpenLog(false)
        assertFalse(SdkManager.verboseLog)
    }

    @Test
    fun sdkVersionNameIsTheVersionResource() {
        assertEquals("1.0.0", EvlaLinSdk.getSDKVersionName(app)) // the version resource
    }
}
