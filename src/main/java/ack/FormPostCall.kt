/*
 * Sends a form-encoded POST on the calling thread and returns the outcome as an ApiResult. execute
 * signs a copy of the params and posts them through the shared ApiClient.okHttpClient. When the
 * response has a date header that parses, it stores the server time and the current
 * elapsedRealtime in ApiClient's shared time fields and calibrates TDAnalytics. A 2xx body goes to
 * ApiClient.parseJson; a non-2xx status or any exception becomes ApiResult.Failure. The call
 * blocks, so UserLoginRequestTask runs it on Dispatchers.IO.
 */
package ack

import android.os.SystemClock
import cn.thinkingdata.analytics.TDAnalytics
import com.evlaLin.mediation.sdk.bean.ApiResult
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import app.analytics.DebugLog
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

/**
 * 一个封装了标准表单（x-www-form-urlencoded）POST请求的执行器。
 * 它负责构建参数、执行请求和解析结果。
 */
class FormPostCall<T>(
    private val params: Map<String, String>,
    private val url: String,
    private val responseType: Class<T>
) {

    fun execute(): ApiResult<T> {
        // Declared outside the try so the parsing step can use it; any exception thrown before it
        // is assigned returns early from the first catch.
        val response: Response
        try {
            // 1. 构建表单请求体
            val signedParams = RequestSigner.signParams(params.toMutableMap())
            val formBody = FormBody.Builder().apply {
                signedParams.forEach { (key, value) ->
                    add(key, value)
                }
            }.build()

            // 2. 构建请求
            val request = Request.Builder()
                .url(url)
                .post(formBody)
                .build()

            // 3. 执行同步请求
            response = ApiClient.okHttpClient.newCall(request).execute()

            // 4. 时间校准
            val serverDateString = response.header(StringDecoder.StringDecryptor.decrypt("", ""))
            // A missing date header is only logged; the request still goes on, and the stored time
            // bases keep their earlier values.
            if (serverDateString == null) {
                DebugLog.logError(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""))
            } else {
                try {
                    // 使用US区域解析服务器返回的时间
                    val format = SimpleDateFormat(StringDecoder.StringDecryptor.decrypt("", ""), Locale.US)
                    format.timeZone = TimeZone.getTimeZone(StringDecoder.StringDecryptor.decrypt("", ""))
                    // A malformed date throws here and is caught below, so a bad header never
                    // fails the request itself.
                    val serverDate = format.parse(serverDateString)
                    if (serverDate != null) {
                        // 保存当前服务器时间和对应时间点的本地时间作为基准
                        ApiClient.wallClockBase = serverDate.time
                        // Sampled right after the response arrives, so the pair ties the server
                        // date to a monotonic clock that device clock changes do not affect.
                        ApiClient.elapsedRealtimeBase = SystemClock.elapsedRealtime()
                        ApiClient.useElapsedTime = true

                        val timeInfo = StringDecoder.StringDecryptor.decrypt("", "") + serverDate +
                                StringDecoder.StringDecryptor.decrypt("", "") + serverDate.time +
                                StringDecoder.StringDecryptor.decrypt("", "") + System.currentTimeMillis()
                        DebugLog.logDebug(DebugLog.TAG, timeInfo)
                        TDAnalytics.calibrateTime(serverDate.time)
                    }
                } catch (e: Exception) {
                    DebugLog.logError(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", "") + e.localizedMessage)
                }
            }
        } catch (e: Exception) {
            return e.fail()
        }

        // 5. 解析响应
        return try {
            if (response.isSuccessful) {
                NetworkMonitor.networkAvailable.postValue(true)
                val bodyString = response.body.string()
                ApiClient.parseJson(bodyString, responseType)
            } else {
                // The body is not read on this path, so it is closed here to release the
                // connection.
                response.close()
                ApiResult.Failure(IOException(StringDecoder.StringDecryptor.decrypt("", "") + response))
            }
        } catch (e: Exception) {
            e.fail()
        }
    }
    /**
     * Only an exception whose message equals one specific decrypted string marks the network
     * unavailable; every exception is still wrapped as a Failure.
     */
    private fun Exception.fail(): ApiResult.Failure {
        if (StringDecoder.StringDecryptor.decrypt("", "") == this.message) {
            NetworkMonitor.networkAvailable.postValue(false)
        }
        return ApiResult.Failure(this)
    }
}
