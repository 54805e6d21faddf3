/*
 * Scans the installed APK's zip entries for one whose name starts with a decrypted prefix plus the
 * folder name and a slash, and ends with a decrypted suffix.
 */
package app.analytics

import android.content.Context
import java.util.zip.ZipFile
import strings.StringDecryptor

/**
 * 检查 APK 中指定目录下是否存在匹配的条目
 */
object ApkEntryChecker {
    fun hasApkEntryDir(context: Context, folderName: String): Boolean {
        val apkPath = context.applicationInfo.sourceDir
        return try {
            // use closes the archive either way; any failure while opening or reading it returns
            // false.
            ZipFile(apkPath).use { zipFile ->
                zipFile.entries().asSequence().any {
                    it.name.startsWith(StringDecryptor.decrypt("", "") + folderName + '/') &&
                        it.name.endsWith(StringDecryptor.decrypt("", ""))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
