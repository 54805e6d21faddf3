/*
 * Creates a payment order on the backend. run checks the app id and the stored user token, builds
 * a CreateOrderRequest, encrypts its JSON and posts it asynchronously, leaving the answer to
 * CreateOrderCallback. Each failure before sending is logged with the order id through
 * RequestLauncher.logPost instead of being thrown.
 */
package ack

import app.analytics.DebugLog
import app.billing.CryptoUtils
import app.analytics.GsonHolder
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.bean.CreateOrderRequest
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import sdk.core.SdkManager

class CreateOrderTask(
    private val block: (
        success: Boolean,
        message: String,
        code: Int,
        details: String
    ) -> Boolean,
    private val orderId: String,
    private val productType: Int
) {

    suspend fun run() {
        // The block goes into RequestLauncher's shared callback slot, which the order notifiers
        // read later, so the block of the most recent run is the one they call.
        RequestLauncher.callback = block
        val config = SdkManager.loadConfig()
        val appId = config?.sdk_app_id
        val gameUserId = AckUtils.TokenStore.getToken()

        if (appId.isNullOrBlank()) {
            RequestLauncher.logPost(orderId, BillingCode.CODE_PLATFORM_ERROR1, BillingCode.getMessageByCode(BillingCode.CODE_PLATFORM_ERROR1))
            return
        }

        if (gameUserId.isNullOrBlank()) {
            RequestLauncher.logPost(orderId, BillingCode.CODE_PLATFORM_ERROR2, BillingCode.getMessageByCode(BillingCode.CODE_PLATFORM_ERROR2))
            return
        }

        // The timestamp is whole seconds since the epoch as an Int; for example 1234567890123 ms
        // becomes 1234567890.
        val timestamp = (System.currentTimeMillis() / 1000L).toInt()
        val timeZoneId = RequestSigner.getTimeZoneId()

        val createOrderRequest = CreateOrderRequest(
            app_id = appId,
            user_id = gameUserId,
            org_id = productType,
            out_order_id = orderId,
            timestamp = timestamp,
            app_version = RequestSigner.getAppVersionName(SdkManager.application),
            sdk_version = EvlaLinSdk.getSDKVersionName(SdkManager.application),
            timezone_id = timeZoneId
        )

        try {
            val rawJson = GsonHolder.toJson(createOrderRequest)
            val logPrefix = StringDecoder.StringDecryptor.decrypt("", "")
            DebugLog.logDebug(DebugLog.TAG, "${logPrefix}${rawJson}")

            // A blank serialization stops here with PLATFORM_ERROR5, before anything is encrypted
            // or sent.
            if (rawJson.isNullOrBlank()) {
                RequestLauncher.logPost(orderId, BillingCode.CODE_PLATFORM_ERROR5, BillingCode.getMessageByCode(BillingCode.CODE_PLATFORM_ERROR5))
                return
            }

            val encrypted = CryptoUtils.encrypt(rawJson)

            val requestBody = encrypted.toRequestBody(RequestLauncher.mediaType)
            val request = Request.Builder()
                .url(StringDecoder.StringDecryptor.decrypt("", ""))
                .post(requestBody)
                .build()

            // enqueue returns at once, so run finishes before the server answers;
            // CreateOrderCallback receives the request and the order id to handle the result.
            RequestLauncher.httpClient.newCall(request).enqueue(CreateOrderCallback(request, orderId))

        } catch (e: JsonSyntaxException) {
            // JsonSyntaxException is caught before the general Exception clause, so serialization
            // errors get PLATFORM_ERROR4 and every other failure in the block gets
            // PLATFORM_ERROR5.
            RequestLauncher.logPost(orderId, BillingCode.CODE_PLATFORM_ERROR4, BillingCode.getMessageByCode(BillingCode.CODE_PLATFORM_ERROR4))
        } catch (e: Exception) {
            RequestLauncher.logPost(orderId, BillingCode.CODE_PLATFORM_ERROR5, BillingCode.getMessageByCode(BillingCode.CODE_PLATFORM_ERROR5))
        }
    }
}
