// Stand-in for the Facebook SDK (not the real SDK): the real one initializes itself when the app starts, so this
// one reports itself initialized.
package com.facebook

object FacebookSdk {
    @JvmStatic
    fun isInitialized(): Boolean = true
}
