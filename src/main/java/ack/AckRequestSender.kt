/*
 * Builds, encrypts and enqueues the ack POST for an order. It first checks that the loaded config
 * has an sdk_app_id and that the order id is not blank. Each failed check or serialization problem
 * ends the call with its own BillingCode through notifyWithLog, and nothing is sent. Once the
 * request is enqueued, AckCallback handles the network outcome.
 */
package ack

import app.analytics.GsonHolder
import app.analytics.DebugLog
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.AckRequest
import com.evlaLin.mediation.sdk.bean.BillingCode
import app.billing.CryptoUtils
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import sdk.core.SdkManager
import strings.StringDecryptor

/**
 * Builds the encrypted ack request for [orderId] and enqueues it.
 * Missing configuration, a blank order id and serialization problems
 * are reported through [RequestLauncher.notifyWithLog].
 */
suspend fun sendAckRequest(
    orderId: String
) {

    val configResp = SdkManager.loadConfig()
    val sdkAppId = configResp?.sdk_app_id

    // This check runs before the order id check, so a missing config reports ERROR1 even when the
    // order id is also blank.
    if (sdkAppId.isNullOrBlank()) {
        RequestLauncher.notifyWithLog(
            -1,
            BillingCode.getMessageByCode(BillingCode.CODE_PROPS_ACK_ERROR1),
            BillingCode.CODE_PROPS_ACK_ERROR1,
            orderId
        )
        return
    }
    if (orderId.isBlank()) {
        RequestLauncher.notifyWithLog(
            -1,
            BillingCode.getMessageByCode(BillingCode.CODE_PROPS_ACK_ERROR2),
            BillingCode.CODE_PROPS_ACK_ERROR2,
            orderId
        )
        return
    }

    // The timestamp is in Unix seconds: for example, 1,700,000,000,123 ms divided by 1000 gives
    // 1,700,000,000, which fits an Int.
    val timeStamp = (System.currentTimeMillis() / 1000L).toInt()
    val ackRequest = AckRequest(
        sdkAppId,
        orderId,
        timeStamp,
        RequestSigner.getAppVersionName(SdkManager.getApplication()),
        EvlaLinSdk.getSDKVersionName(SdkManager.getApplication()),
        RequestSigner.getTimeZoneId()
    )

    try {
        val reqBody = GsonHolder.toJson(ackRequest)
        DebugLog.logDebug(StringDecryptor.decrypt("", "") + reqBody)
        // Blank JSON is treated like a serialization failure and is reported with the same ERROR5
        // used for unexpected exceptions below.
        if (reqBody.isNullOrBlank()) {
            RequestLauncher.notifyWithLog(
                -1,
                BillingCode.getMessageByCode(BillingCode.CODE_PROPS_ACK_ERROR5),
                BillingCode.CODE_PROPS_ACK_ERROR5,
                orderId
            )
            return
        }

        val encryptedBody = CryptoUtils.encrypt(reqBody)
        val requestBody = encryptedBody.toRequestBody(RequestLauncher.mediaType)
        val request = Request.Builder()
            .url(StringDecryptor.decrypt("", ""))
            .post(requestBody)
            .build()

        // enqueue returns at once, so network errors never reach the catch blocks below. The
        // request is passed to AckCallback so that it can resend it.
        RequestLauncher.httpClient.newCall(request)
            .enqueue(AckCallback(request, orderId))
    } catch (e: JsonSyntaxException) {
        // This clause must come before the general Exception clause. Otherwise that clause would
        // catch JsonSyntaxException and ERROR4 would never be reported.
        RequestLauncher.notifyWithLog(
            -1,
            BillingCode.getMessageByCode(BillingCode.CODE_PROPS_ACK_ERROR4),
            BillingCode.CODE_PROPS_ACK_ERROR4,
            orderId
        )
    } catch (e: Exception) {
        RequestLauncher.notifyWithLog(
            -1,
            BillingCode.getMessageByCode(BillingCode.CODE_PROPS_ACK_ERROR5),
            BillingCode.CODE_PROPS_ACK_ERROR5,
            orderId
        )
    }
}
