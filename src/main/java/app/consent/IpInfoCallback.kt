/*
 * Handles the response to the request sent by GeoUtils.requestIpInfo and answers
 * GeoUtils.pendingCallback on every path. On HTTP 200 the body is parsed into IpInfo with a lazily
 * created shared Gson. When code is 0 and the nation abbreviation is not blank, the location
 * fields are saved in MmkvStore. The MD5 of the lowercased abbreviation is then set as an Adjust
 * global partner parameter, and the result is whether the province is in
 * GeoUtils.allowedProvinces. Any other outcome reports false, and apart from onFailure it hashes
 * the device-locale country for Adjust instead.
 */
package app.consent

import app.strings.StringDecryptor
import app.analytics.DebugLog
import app.analytics.GsonHolder
import app.analytics.MmkvStore
import app.billing.CryptoUtils
import com.adjust.sdk.Adjust
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.bean.IpInfo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import sdk.core.AppendStringToBuilder
import sdk.core.SdkManager
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale

internal class IpInfoCallback : Callback {
    /**
     * A network error or cancellation reports false without setting any Adjust parameter.
     */
    override fun onFailure(call: Call, e: IOException) {
        val debugMsg = StringDecryptor.decrypt("", "")
        DebugLog.logDebug(DebugLog.TAG, debugMsg)
        GeoUtils.pendingCallback?.onCall(false)
    }

    override fun onResponse(call: Call, response: Response) {
        if (HttpURLConnection.HTTP_OK == response.code) {
            val ipInfo = try {
                // Locking the class object means that, within this block, concurrent callbacks
                // create at most one Gson.
                synchronized(GsonHolder::class.java) {
                    if (GsonHolder.sGson == null) {
                        GsonHolder.sGson = GsonBuilder().create()
                    }
                    GsonHolder.sGson
                }.fromJson(response.body!!.bytes().toString(Charsets.UTF_8), IpInfo::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                null
            }
            val debugMsg = "${StringDecryptor.decrypt("", "")}$ipInfo"
            DebugLog.logDebug(DebugLog.TAG, debugMsg)
            // The comparison with true treats null data or a null abbreviation as failure; for
            // example, code 0 with the abbreviation "  " also falls to the else branch.
            if (ipInfo != null && ipInfo.code == 0 && ipInfo.data?.nation_name_en_abbr?.isNotBlank() == true) {
                MmkvStore.putString(StringDecryptor.decrypt("", ""), ipInfo.data.province)
                MmkvStore.putString(StringDecryptor.decrypt("", ""), ipInfo.data.nation_name_en_abbr)
                MmkvStore.putString(StringDecryptor.decrypt("", ""), ipInfo.data.nation)
                MmkvStore.putString(StringDecryptor.decrypt("", ""), ipInfo.data.ip_address)
                // Lowercasing matches the fallback branch, so the abbreviation "US" and a locale
                // country "us" both hash the same string, "us".
                val md5Result = CryptoUtils.md5(ipInfo.data.nation_name_en_abbr.lowercase(Locale.ENGLISH))
                val debugString = AppendStringToBuilder.appendStringToBuilder("", "", AppendStringToBuilder.appendStringToBuilder("", "", StringBuilder(), ipInfo.data.nation_name_en_abbr), md5Result)
                    .append(StringDecryptor.decrypt("", ""))
                    .append(ipInfo.data.province)
                DebugLog.logDebug(DebugLog.TAG, debugString.toString())
                Adjust.addGlobalPartnerParameter(StringDecryptor.decrypt("", ""), md5Result)
                // A null province is never in the array, so it reports false.
                GeoUtils.pendingCallback?.onCall(GeoUtils.allowedProvinces.contains(ipInfo.data.province))
            } else {
                val countryCode = GeoUtils.getCountryCode(SdkManager.application)
                // If no locale country exists, no Adjust parameter is set at all.
                countryCode?.let { Adjust.addGlobalPartnerParameter(StringDecryptor.decrypt("", ""), CryptoUtils.md5(it)) }
                GeoUtils.pendingCallback?.onCall(false)
            }
        } else {
            // The body is not read on this path, so the response is closed explicitly to release
            // the connection.
            response.close()
            val debugMsg = StringDecryptor.decrypt("", "")
            DebugLog.logDebug(DebugLog.TAG, debugMsg)
            val countryCode = GeoUtils.getCountryCode(SdkManager.application)
            countryCode?.let { Adjust.addGlobalPartnerParameter(StringDecryptor.decrypt("", ""), CryptoUtils.md5(it)) }
            GeoUtils.pendingCallback?.onCall(false)
        }
    }
}
