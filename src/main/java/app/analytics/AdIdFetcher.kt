/*
 * Resolves a device identity for analytics. It reads the Google advertising ID, or falls back to a
 * stored or newly generated ID, then caches the result in DeviceIdentity and MmkvStore. It then
 * registers that identity with Adjust, ThinkingData and Crashlytics. The ad ID is also written
 * into the caller's shared reference, and a login retry coroutine is started on the main thread.
 */
package app.analytics

import strings.StringDecryptor
import ack.LoginRetryCoroutine
import app.billing.CryptoUtils
import app.analytics.DebugLog.logDebug
import android.content.Context
import android.text.TextUtils
import cn.thinkingdata.analytics.TDAnalytics
import com.adjust.sdk.Adjust
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 获取 Google Advertising ID 并建立用户身份
 */
class AdIdFetcher(private val appContext: Context, private val adIdRef: Ref.ObjectRef<String?>) {
    /**
     * Blocks on a Play services lookup, so it must run off the main thread; every failure is only
     * logged and leaves the ad ID null.
     */
    fun fetch() {
        var adInfo: AdvertisingIdClient.Info? = null

        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext)
        } catch (e: IOException) {
            logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
        } catch (e: GooglePlayServicesNotAvailableException) {
            logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
        } catch (e: Exception) {
            logDebug(DebugLog.TAG, StringDecryptor.decrypt("", "") + e)
        }

        logDebug(DebugLog.TAG, StringDecryptor.decrypt("", "") + (adInfo?.id + StringDecryptor.decrypt("", "") + adInfo?.isLimitAdTrackingEnabled + StringDecryptor.decrypt("", "")))

        adIdRef.element = adInfo?.id
        // A non-empty ad ID that differs from a decrypted constant is cached and persisted;
        // otherwise the stored ID is reused, or a new one is generated and saved so later calls
        // find it.
        if (!TextUtils.isEmpty(adIdRef.element) && StringDecryptor.decrypt("", "") != adIdRef.element) {
            DeviceIdentity.cachedDeviceId = adIdRef.element
            val adIdKey = StringDecryptor.decrypt("", "")
            MmkvStore.putString(adIdKey, adIdRef.element)
        } else {
            val cachedDeviceKey = StringDecryptor.decrypt("", "")
            val cachedId = MmkvStore.getString(cachedDeviceKey, "")
            if (!TextUtils.isEmpty(cachedId) && StringDecryptor.decrypt("", "") != cachedId) {
                DeviceIdentity.cachedDeviceId = cachedId
            } else {
                val generatedId = DeviceIdentity.generateUniqueId()
                DeviceIdentity.cachedDeviceId = generatedId
                MmkvStore.putString(StringDecryptor.decrypt("", ""), generatedId)
            }
            logDebug(DebugLog.TAG, StringDecryptor.decrypt("", "") + DeviceIdentity.cachedDeviceId + StringDecryptor.decrypt("", ""))
        }

        // Only a non-empty identifier is sent as an Adjust callback parameter and used as the
        // ThinkingData login.
        val userId = DeviceIdentity.getDeviceIdentifier()
        if (!TextUtils.isEmpty(userId)) {
            logDebug(DebugLog.TAG, StringDecryptor.decrypt("", "") + userId)
            Adjust.addGlobalCallbackParameter(StringDecryptor.decrypt("", ""), userId)

            TDAnalytics.login(userId)
        }

        CoroutineScope(Dispatchers.Main).launch(block = LoginRetryCoroutine(null))

        // Adjust partners receive the MD5 of the device ID while callbacks receive it unhashed; a
        // Crashlytics exception is swallowed.
        DeviceIdentity.cachedDeviceId?.let { deviceId ->
            val hashByKey = StringDecryptor.decrypt("", "")
            Adjust.addGlobalPartnerParameter(hashByKey, CryptoUtils.md5(deviceId))
            Adjust.addGlobalCallbackParameter(StringDecryptor.decrypt("", ""), deviceId)
            try {
                Firebase.crashlytics.setUserId(deviceId)
            } catch (e: Exception) {
                // ignore
            }
        }
    }
}
