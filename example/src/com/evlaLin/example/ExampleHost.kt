package com.evlaLin.example

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

// Starts the example host under Robolectric: the Application inits the SDK, the Activity registers the listener,
// then the main looper runs for a few seconds so the SDK's start-up work and callbacks come through.
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class ExampleHost {
    @Test
    fun run() {
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        println("[example] host ran; SDK version " + com.evlaLin.mediation.sdk.EvlaLinSdk.getSDKVersionName(
            org.robolectric.RuntimeEnvironment.getApplication()))
    }
}
