/*
 * Sends the params as a signed JSON POST on the calling thread and returns the outcome as an
 * ApiResult. The params are signed with RequestSigner.signSortedParams, serialized by
 * ApiClient.moshi, and the JSON is logged before sending. A parsable date header only calibrates
 * TDAnalytics; unlike FormPostCall, ApiClient's time fields are left alone. A 2xx body goes to
 * ApiClient.parseJson; a non-2xx status or any exception becomes ApiResult.Failure.
 */
package ack

import cn.thinkingdata.analytics.TDAnalytics
import com.squareup.moshi.adapter
import com.evlaLin.mediation.sdk.bean.ApiResult
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import app.analytics.DebugLog
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * 一个封装了JSON POST请求的执行器。
 * 它负责构建参数、执行请求、解析结果以及（可选的）时间校准。
 */
class JsonPostRequest<T>(
    private val params: Map<String, Any?>,
    private val url: String,
    private val responseType: Class<T>
) {

    /**
     * The reified Moshi adapter<T>() extension needs this opt-in.
     */
    @OptIn(ExperimentalStdlibApi::class)
    fun execute(): ApiResult<T> {
        val response: Response
        try {
            // 1. 构建带有签名的请求体
            val signedParams = RequestSigner.signSortedParams(params.toMutableMap())
            // The adapter is built for Map<String, Any?>, so each value is written according to
            // its runtime type.
            val adapter = ApiClient.moshi.adapter<Map<String, Any?>>()
            val toJson = adapter.toJson(signedParams)
            DebugLog.logDebug(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", "") + toJson)

            // toMediaTypeOrNull returns null for a string it cannot parse, and the body is then
            // sent with no content type.
            val mediaType = StringDecoder.StringDecryptor.decrypt("", "").toMediaTypeOrNull()
            val requestBody = toJson.toRequestBody(mediaType)

            // 2. 构建请求
            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()

            // 3. 执行同步请求
            response = ApiClient.okHttpClient.newCall(request).execute()

            // 4. 时间校准
            val serverDateString = response.header(StringDecoder.StringDecryptor.decrypt("", ""))
            // With no date header, calibration is skipped without any log entry.
            if (serverDateString != null) {
                try {
                    val format = SimpleDateFormat(StringDecoder.StringDecryptor.decrypt("", ""), Locale.US)
                    format.timeZone = TimeZone.getTimeZone(StringDecoder.StringDecryptor.decrypt("", ""))
                    val serverDate = format.parse(serverDateString)
                    if (serverDate != null) {
						val timeInformation = StringDecoder.StringDecryptor.decrypt("", "") + serverDate + StringDecoder.StringDecryptor.decrypt("", "") + serverDate.time + StringDecoder.StringDecryptor.decrypt("", "") + System.currentTimeMillis()
						DebugLog.logDebug(DebugLog.TAG, timeInformation)

                        // 用服务器时间校准TDAnalytics的时间
                        TDAnalytics.calibrateTime(serverDate.time)
                    }
                } catch (e: Exception) {
                    // A parse failure is only logged, so the response is still handled below.
                    DebugLog.logError(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", "") + e.message)
                }
            }
        } catch (e: Exception) {
            // Reached when signing, serializing or the network call throws; response is never used
            // on this path.
            return e.fail()
        }

        // 5. 解析响应
        return try {
            if (response.isSuccessful) {
                NetworkMonitor.networkAvailable.postValue(true)
                val json = response.body.string()
                ApiClient.parseJson(json, responseType)
            } else {
                response.close()
                // The error message holds the HTTP status code and reason phrase.
                ApiResult.Failure(IOException(StringDecoder.StringDecryptor.decrypt("", "") + response.code + StringDecoder.StringDecryptor.decrypt("", "") + response.message))
            }
        } catch (e: Exception) {
            e.fail()
        }
    }
    /**
     * Only an exception with one specific decrypted message marks the network unavailable; every
     * exception is still returned as a Failure.
     */
    private fun Exception.fail(): ApiResult.Failure {
        if (StringDecoder.StringDecryptor.decrypt("", "") == this.message) {
            NetworkMonitor.networkAvailable.postValue(false)
        }
        return ApiResult.Failure(this)
    }
}
