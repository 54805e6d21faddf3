// Stand-in for androidx.core WindowInsetsCompat (not the real library): only the inset type masks, the same
// bits as the platform's WindowInsets.Type (status bars 1, navigation bars 2, caption bar 4).
package androidx.core.view

class WindowInsetsCompat private constructor() {

    object Type {
        const val STATUS_BARS = 1
        const val NAVIGATION_BARS = 1 shl 1
        const val CAPTION_BAR = 1 shl 2

        @JvmStatic
        fun systemBars(): Int = STATUS_BARS or NAVIGATION_BARS or CAPTION_BAR
    }
}
