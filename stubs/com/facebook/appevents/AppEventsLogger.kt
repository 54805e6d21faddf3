// Stand-in for Facebook's AppEventsLogger (not the real SDK): no server; every logger keeps the events
// logged through it in the shared public list `AppEventsLogger.loggedEvents` so tests can check.
package com.facebook.appevents

import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

class AppEventsLogger private constructor() {
    class LoggedEvent(val eventName: String, val valueToSum: Double, val parameters: Bundle?)

    fun logEvent(eventName: String, valueToSum: Double, parameters: Bundle?) {
        loggedEvents.add(LoggedEvent(eventName, valueToSum, parameters))
    }

    companion object {
        @JvmField
        val loggedEvents = CopyOnWriteArrayList<LoggedEvent>()

        @JvmStatic
        fun newLogger(context: Context): AppEventsLogger = AppEventsLogger()
    }
}
