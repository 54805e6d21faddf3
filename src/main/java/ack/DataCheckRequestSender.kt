/*
 * Sends a purchase data check. send validates the key, gathers device, user, time and version
 * details into a DataCheckRequest, encrypts its JSON and posts it, and DataCheckCallback handles
 * the answer. Failures before the request leaves are reported through
 * RequestLauncher.dispatchCallback with status -1, since no HTTP response exists yet.
 */
package ack

import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.bean.DataCheckRequest
import sdk.core.SdkManager
import app.billing.CryptoUtils
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import strings.StringDecoder
import app.analytics.DebugLog
import app.analytics.DeviceIdentity
import app.analytics.GsonHolder

/**
 * 请求发送处理器
 */
class DataCheckRequestSender(
    private val key: String?,
    private val callback: ResultCodeCallBack<String>,
    private val appId: String,
    private val channel: String,
    private val type: Int,
    private val title: String,
    private val userId: String?,
    private val amount: Double,
    private val extraA: String,
    private val extraB: String
) {
    suspend fun send() {
        // A null or empty key ends the check with CONSUME_ERROR1, and nothing is sent.
        if (key.isNullOrEmpty()) {
            RequestLauncher.dispatchCallback(-1, callback, BillingCode.CODE_CONSUME_ERROR1, BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR1))
            return
        }

        // A missing device id or user id is replaced by a resolved default string instead of
        // failing the request.
        val deviceId = DeviceIdentity.getDeviceIdentifier() ?: StringDecoder.decode("", "")
        val safeUserId = userId ?: StringDecoder.decode("", "")
        // Whole seconds since the epoch, truncated to Int; for example 1234567890999 ms gives
        // 1234567890.
        val currentTimestamp = (System.currentTimeMillis() / 1000).toInt()
        val context = SdkManager.getApplication()
        val versionCode = RequestSigner.getAppVersionName(context)
        val sdkVersion = EvlaLinSdk.getSDKVersionName(SdkManager.getApplication())
        val bean = DataCheckRequest(
            key, appId, channel, deviceId, type, title, safeUserId,
            amount, extraA, extraB, currentTimestamp, versionCode,
            sdkVersion, RequestSigner.getTimeZoneId()
        )

        try {
            val json = GsonHolder.toJson(bean)
            val parseF = StringDecoder.decode("", "") + json
            // The full plain request JSON is logged behind a resolved prefix before it is
            // encrypted.
            DebugLog.logDebug(parseF)
            if (json.isNullOrBlank()) {
                RequestLauncher.dispatchCallback(-1, callback, BillingCode.CODE_CONSUME_ERROR5, BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR5))
            } else {
                val encryptedJson = CryptoUtils.encrypt(json)
                val requestBody = encryptedJson.toRequestBody(RequestLauncher.mediaType)

                val request = Request.Builder()
                    .url(StringDecoder.decode("", ""))
                    .post(requestBody)
                    .build()

                // The call is asynchronous: send returns before any result, and DataCheckCallback
                // receives the request and the callback.
                RequestLauncher.httpClient.newCall(request).enqueue(DataCheckCallback(request, callback))
            }
        } catch (e: JsonSyntaxException) {
            // Serialization errors map to CONSUME_ERROR3, and any other exception in the block,
            // including one from encryption, maps to CONSUME_ERROR5.
            RequestLauncher.dispatchCallback(-1, callback, BillingCode.CODE_CONSUME_ERROR3, BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR3))
        } catch (e: Exception) {
            RequestLauncher.dispatchCallback(-1, callback, BillingCode.CODE_CONSUME_ERROR5, BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR5))
        }
    }
}
