/*
 * Builds and sends the request for unacknowledged orders. It takes a device identifier, which is
 * blank until the SDK application is initialized, and sdk_app_id from the loaded config; if either
 * is blank, it reports through postToMain with code -1 and stops. A seconds timestamp, app and SDK
 * versions and time zone fill UnAckOrderRequest, whose JSON is encrypted and posted on the shared
 * httpClient. UnAckOrderCallback handles the reply and its single retry, and build-time exceptions
 * also end in postToMain with -1.
 */
package ack

import app.billing.CryptoUtils
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.SDKConfig
import com.evlaLin.mediation.sdk.bean.UnAckOrderRequest
import sdk.core.SdkManager
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import strings.StringDecoder
import app.analytics.DebugLog
import app.analytics.DeviceIdentity
import ack.RequestLauncher.httpClient
import ack.RequestLauncher.mediaType
import ack.RequestLauncher.postToMain
import ack.RequestSigner.getAppVersionName
import ack.RequestSigner.getTimeZoneId
import app.analytics.GsonHolder

suspend fun fetchUnAckOrders() {
    // 日志前缀
    val tag = DebugLog.TAG
    DebugLog.logDebug(tag, StringDecoder.decode("", ""))

    // 1. 获取设备 ID（未初始化时为空字符串）
    val deviceId: String? =
        if (!SdkManager.applicationInitialized) {
            DebugLog.logDebug(tag, StringDecoder.decode("", ""))
            ""
        } else {
            DeviceIdentity.getDeviceIdentifier()
        }

    // 2. 获取 SDK 配置
    val config: SDKConfig? = SdkManager.loadConfig()
    val sdkAppId: String? = config?.sdk_app_id

    // 3. 校验必要字段
    if (deviceId.isNullOrBlank()) {
        // Local failures all use -1, apart from the HTTP status codes the callback passes to
        // postToMain.
        postToMain(-1, StringDecoder.decode("", ""))
        return
    }
    if (sdkAppId.isNullOrBlank()) {
        postToMain(-1, StringDecoder.decode("", ""))
        return
    }

    // 4. 构造请求体
    val timestamp = (System.currentTimeMillis() / 1000).toInt()
    val requestBody = UnAckOrderRequest(
        app_id = sdkAppId,
        gaid = deviceId,
        ts = timestamp,
        ver = getAppVersionName(SdkManager.getApplication()),
        sdk_ver = EvlaLinSdk.getSDKVersionName(SdkManager.getApplication()),
        tz = getTimeZoneId()
    )

    try {
        // 5. 序列化 + 加密
        val json = GsonHolder.toJson(requestBody)
        DebugLog.logDebug(tag, StringDecoder.decode("", "") + json)
        // Catches a null or blank serializer result before it reaches encryption.
        if (json.isNullOrBlank()) {
            postToMain(-1, StringDecoder.decode("", ""))
            return
        }
        val encryptedJson = CryptoUtils.encrypt(json)
        DebugLog.logDebug(tag, StringDecoder.decode("", "") + encryptedJson)

        // 6. 构造 HTTP 请求
        val requestBodyObj = encryptedJson.toRequestBody(mediaType)
        val unAckUrl = StringDecoder.decode("", "")
        // An invalid URL makes the builder throw, which the generic catch below turns into a -1
        // report.
        val httpRequest = Request.Builder()
            .url(unAckUrl)
            .post(requestBodyObj)
            .build()

        // 7. 异步发送并设置回调
        httpClient.newCall(httpRequest).enqueue(UnAckOrderCallback(httpRequest))
    } catch (e: JsonSyntaxException) {
        postToMain(-1, StringDecoder.decode("", ""))
    } catch (e: Exception) {
        // A null message is appended as the text "null" by Kotlin string concatenation.
        postToMain(-1, StringDecoder.decode("", "") + e.message)
    }
}
