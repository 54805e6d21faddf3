/*
 * Logs the method and URL of each request, then the status code and message of its response, and
 * returns that response unchanged.
 */
package ack

import app.analytics.DebugLog
import okhttp3.Interceptor
import okhttp3.Response

class HttpLoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestMessage = StringDecoder.StringDecryptor.decrypt("", "") + "${request.method} ${request.url}"
        DebugLog.logDebug(DebugLog.TAG, requestMessage)

        // Runs the rest of the chain; any exception it throws passes through unlogged.
        val response = chain.proceed(request)

        val responseMessage = StringDecoder.StringDecryptor.decrypt("", "") + "${response.code} ${response.message}"
        DebugLog.logDebug(DebugLog.TAG, responseMessage)
        return response
    }
}
