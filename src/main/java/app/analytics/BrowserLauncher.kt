/*
 * Opens a URL in an external app through a chain of fallbacks. openLink prepends a decrypted
 * string to the url, targets targetPackage, and hands off to openWithAnyBrowser if that package
 * cannot resolve the intent or anything throws. openWithAnyBrowser tries ten listed packages in
 * order, then an intent with no package, and finally logs and shows a toast.
 */
package app.analytics

import StringDecoder.StringDecryptor

import android.app.Activity
import android.content.Intent
import android.net.Uri

object BrowserLauncher {

    @JvmField
    val targetPackage = StringDecryptor.decrypt("", "")

    @JvmStatic
    fun openLink(context: Activity, url: String) {
        // One try covers building and starting the intent, so a parse error or a failing
        // startActivity also falls back with the raw url.
        try {
            val uri = Uri.parse(StringDecryptor.decrypt("", "") + url)
            val intent = Intent(StringDecryptor.decrypt("", ""), uri).apply {
                `package` = targetPackage
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // resolveActivity returns null when no activity in targetPackage handles this action
            // and URI, so the fallback runs instead of startActivity throwing.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                // Если целевой браузер недоступен, пытаемся открыть любой
                openWithAnyBrowser(context, url)
            }
        } catch (e: Exception) {
            // Любая другая ошибка -> пробуем открыть с любым браузером
            openWithAnyBrowser(context, url)
        }
    }

    @JvmStatic
    fun openWithAnyBrowser(context: Activity, url: String) {
        val uri = Uri.parse(StringDecryptor.decrypt("", "") + url)
        // Candidates are tried strictly in this order, and the first one that resolves wins.
        val browserPackages = listOf(
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", "")
        )
        
        for (packageName in browserPackages) {
            // A failure for one package is swallowed so the loop moves on to the next candidate.
            try {
                val intent = Intent(StringDecryptor.decrypt("", ""), uri).apply {
                    `package` = packageName
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                    DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", "") + packageName)
                    // Returning here skips the package-less fallback below.
                    return
                }
            } catch (e: Exception) {
                // Продолжаем поиск
            }
        }

        // Если ничего не сработало, пытаемся открыть с любым браузером
        val fallbackIntent = Intent(StringDecryptor.decrypt("", ""), uri).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // With no package set, any activity handling the action and URI can match; this runs only
        // after all ten candidates failed to resolve or threw.
        if (fallbackIntent.resolveActivity(context.packageManager) != null) {
            try {
                DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
                context.startActivity(fallbackIntent)
            } catch (e: Exception) {
                // Starting can still fail after a successful resolve; the message is logged and a
                // long toast is shown.
                DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", "") + e.message)
                android.widget.Toast.makeText(context, StringDecryptor.decrypt("", ""), android.widget.Toast.LENGTH_LONG).show()
            }
        } else {
            DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
            android.widget.Toast.makeText(context, StringDecryptor.decrypt("", ""), android.widget.Toast.LENGTH_SHORT).show()
        }
    }

}
