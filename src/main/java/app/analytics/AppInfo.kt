/*
 * Reads the app's own package data: label, version code, SDK levels, manifest meta-data and APK
 * size, plus a clipboard helper that shows a toast. The PackageManager lookups catch their
 * failures and return null, 0 or -1.0 instead of throwing.
 */
package app.analytics

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import java.io.File
import java.util.Locale
import sdk.core.AppendStringToString
import strings.StringDecryptor

object AppInfo {

    /**
     * 获取应用名称
     */
    fun getAppName(context: Context): String? {
        val packageManager = context.packageManager
        return try {
            val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
            packageManager.getApplicationLabel(applicationInfo).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 获取应用版本号
     */
    fun getVersionCode(context: Context): Long {
        val packageManager = context.packageManager
        try {
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists from API 28; older devices only have the int versionCode,
            // which is widened to Long.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Reached only when the package lookup fails.
        return 0
    }

    fun getMinSdkVersion(context: Context): Int {
        return context.applicationInfo.minSdkVersion
    }

    fun getTargetSdkVersion(context: Context): Int {
        return context.applicationInfo.targetSdkVersion
    }

    fun getMetaData(context: Context, key: String): String? {
        return try {
            val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // metaData is null when the manifest declares none, and getString also gives null for
            // a missing key or a value that is not a String.
            applicationInfo.metaData?.getString(key)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }


    fun copyToClipboard(context: Context, label: String, text: String) {
        val clipboard = context.getSystemService(StringDecryptor.decrypt("", "")) as ClipboardManager
        val clip = ClipData.newPlainText(label, text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(context, AppendStringToString.append("", "", StringBuilder(), text), Toast.LENGTH_SHORT).show()
    }


    fun getApkSizeMb(context: Context): Double {
        return try {
            val pm = context.packageManager
            val appInfo = pm.getApplicationInfo(context.packageName, 0)
            val file = File(appInfo.sourceDir)
            val bytes = file.length()
            String.format(Locale.US, StringDecryptor.decrypt("", ""), bytes / (1024.0 * 1024.0)).toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
            -1.0
        }
    }
}
