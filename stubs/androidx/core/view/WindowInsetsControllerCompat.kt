// Stand-in for androidx.core WindowInsetsControllerCompat (not the real library): hides system bars
// and sets their behaviour through the window's WindowInsetsController on Android 11+, and through the
// decor view's system UI visibility flags before that.
package androidx.core.view

import android.os.Build
import android.view.View
import android.view.Window

class WindowInsetsControllerCompat(private val window: Window, private val view: View) {

    // The platform WindowInsetsController's values, as WindowInsetsCompat.Type has the platform's type bits.
    companion object {
        const val BEHAVIOR_DEFAULT = 1
        const val BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE = 2
    }

    var systemBarsBehavior = BEHAVIOR_DEFAULT
        set(value) {
            field = value
            if (Build.VERSION.SDK_INT >= 30) window.insetsController?.systemBarsBehavior = value
        }

    fun hide(types: Int) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.insetsController?.hide(types)
            return
        }
        @Suppress("DEPRECATION")
        view.systemUiVisibility = view.systemUiVisibility or legacyFlags(types) or
            (if (systemBarsBehavior == BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE) View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY else View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    @Suppress("DEPRECATION")
    private fun legacyFlags(types: Int): Int {
        var flags = 0
        if (types and WindowInsetsCompat.Type.STATUS_BARS != 0) flags = flags or View.SYSTEM_UI_FLAG_FULLSCREEN
        if (types and WindowInsetsCompat.Type.NAVIGATION_BARS != 0) flags = flags or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        return flags
    }
}
