// Stand-in for androidx.core WindowCompat (not the real library): gives the insets controller of a window.
package androidx.core.view

import android.view.View
import android.view.Window

object WindowCompat {

    @JvmStatic
    fun getInsetsController(window: Window, view: View): WindowInsetsControllerCompat =
        WindowInsetsControllerCompat(window, view)
}
