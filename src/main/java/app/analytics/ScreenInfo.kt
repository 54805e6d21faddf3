/*
 * Reports an Activity's window size and density and classifies its aspect ratio. isTallScreen uses
 * the width and height getters and logs its inputs before deciding.
 */
package app.analytics

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import sdk.core.AppendIntToBuilder
import sdk.core.AppendToString
import strings.StringDecryptor

object ScreenInfo {
    fun getScreenHeight(activity: Activity): Int {
        // API 30 and above use the current window metrics bounds; older releases fall back to the
        // deprecated Display size.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.windowManager.currentWindowMetrics.bounds.height()
        } else {
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.height
        }
    }

    fun getScreenWidth(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.windowManager.currentWindowMetrics.bounds.width()
        } else {
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.width
        }
    }

    fun density(activity: Activity): Float = activity.resources.displayMetrics.density

    /**
     * 短边与长边之比（竖屏即宽高比）大于 0.5622 时返回 true；activity 为空或宽高为 0 时也返回 true
     */
    fun isTallScreen(activity: Activity?): Boolean {
        if (activity == null) return true
        val width = getScreenWidth(activity)
        val height = getScreenHeight(activity)
        // A zero dimension is treated like a missing activity and also avoids dividing by zero.
        if (width == 0 || height == 0) return true
        // The ratio does not depend on orientation: 1080x1920 gives 0.5625, just above 0.5622, so
        // true; 1080x2400 gives 0.45, so false.
        val ratio = minOf(width, height).toFloat() / maxOf(width, height)
        // Orientation only goes into the debug message and does not affect the result.
        val portrait = activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val msg = AppendToString.append(
            "", "",
            AppendIntToBuilder.append(
                "", "",
                AppendIntToBuilder.append(
                    "", "",
                    StringBuilder().append(StringDecryptor.decrypt("", "")).append(portrait),
                    width
                ),
                height
            ).append(StringDecryptor.decrypt("", "")).append(ratio)
        )
        DebugLog.logDebug(msg)
        return ratio > 0.5622
    }
}
