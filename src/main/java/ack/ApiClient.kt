/*
 * Holds the shared networking pieces: one Moshi instance with Kotlin reflection adapters, and one
 * OkHttp client with 30-second connect, read and write timeouts, a logging interceptor and retry
 * on connection failure. It also supplies the current time, either from the wall clock or from a
 * saved wall-clock base advanced by elapsed realtime. parseJson turns JSON into ApiResult, mapping
 * both a null result and a thrown error to Failure.
 */
package ack

import android.os.SystemClock
import app.analytics.DebugLog
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.ReportConfig
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object ApiClient {
    val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(HttpLoggingInterceptor())
        .retryOnConnectionFailure(true)
        .build()

    /**
     * The two base fields are captured together when the object is first initialized and are read
     * as a pair whenever useElapsedTime is true.
     */
    @Volatile
    var wallClockBase: Long = System.currentTimeMillis()

    @Volatile
    var elapsedRealtimeBase: Long = SystemClock.elapsedRealtime()

    @Volatile
    var useElapsedTime: Boolean = false

    /**
     * 현재 타이머 모드에 맞춰 적절한 현재 시간을 반환합니다.
     */
    fun getCurrentTime(): Long {
        return if (useElapsedTime) {
            DebugLog.logDebug(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""))
            // For example, with a wall base of 1,000,000, an elapsed base of 5,000 and elapsed
            // realtime now at 8,000, the result is 1,003,000, and it keeps rising even if the wall
            // clock is changed.
            wallClockBase + (SystemClock.elapsedRealtime() - elapsedRealtimeBase)
        } else {
            DebugLog.logDebug(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""))
            System.currentTimeMillis()
        }
    }

    // The form call with its result, and the report config.
    inline fun <reified T> FormPostCall(params: Map<String, String>, url: String): ApiResult<T> =
        ack.FormPostCall(params, url, T::class.java).execute()

    val UpdateFcmTokenUrl = StringDecoder.StringDecryptor.decrypt("", "")

    fun getReportConfig(): ReportConfig? = app.report.EventReporter.config

    fun <T> parseJson(s: String, c: Class<T>): ApiResult<T> {
        val adapter = moshi.adapter(c)
        return try {
            val res = adapter.fromJson(s)
            // A JSON null literal makes fromJson return null, so it is reported as Failure.
            if (res != null) ApiResult.Success(res) else ApiResult.Failure(IOException(StringDecoder.StringDecryptor.decrypt("", "")))
        } catch (e: Exception) {
            ApiResult.Failure(e)
        }
    }
}
