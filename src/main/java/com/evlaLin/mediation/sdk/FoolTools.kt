package com.evlaLin.mediation.sdk

import android.content.Context
import android.content.pm.PackageManager

// Checks the app against the signatures of the config (sdk_sign).
object FoolTools {
    /**
     * Whether the app is signed with [sign] (the signing certificate as hex, as Signature.toCharsString gives it).
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isYou(context: Context, sign: String): Boolean {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        return packageInfo.signatures?.any { it.toCharsString().equals(sign, ignoreCase = true) } == true
    }
}
