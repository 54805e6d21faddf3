// Stand-in for Firebase Crashlytics (not the real SDK): no server; it keeps the user id it is given.
package com.google.firebase.crashlytics

import com.google.firebase.Firebase

class FirebaseCrashlytics {
    @Volatile
    var currentUserId: String? = null

    fun setUserId(identifier: String) {
        currentUserId = identifier
    }
}

private val crashlyticsInstance = FirebaseCrashlytics()

val Firebase.crashlytics: FirebaseCrashlytics get() = crashlyticsInstance
