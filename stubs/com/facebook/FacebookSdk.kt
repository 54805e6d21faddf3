// Stand-in for the Facebook SDK (not the real SDK): the real one initializes itself when the app starts;
// this one reports itself initialized unless a test turns `initialized` off.
package com.facebook

object FacebookSdk {
    @JvmStatic
    @Volatile
    var initialized = true

    @JvmStatic
    fun isInitialized(): Boolean = initialized
}
