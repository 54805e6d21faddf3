// Stand-in for Firebase Analytics (not the real SDK): no server; it keeps the events logged to it in the
// public list `loggedEvents` so tests can check.
package com.google.firebase.analytics

import android.os.Bundle
import com.google.firebase.Firebase
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAnalytics {
    class LoggedEvent(val name: String, val params: Bundle?)

    val loggedEvents = CopyOnWriteArrayList<LoggedEvent>()

    fun logEvent(name: String, params: Bundle?) {
        loggedEvents.add(LoggedEvent(name, params))
    }
}

class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)

    fun param(key: String, value: Double) = bundle.putDouble(key, value)
}

private val analyticsInstance = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics get() = analyticsInstance

inline fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) =
    logEvent(name, ParametersBuilder().apply(block).bundle)
