/*
 * Handles purchase work: it holds a shared OkHttp client and media type, starts order creation,
 * and sends results back to listeners. Each reporting method logs first, then switches to the main
 * dispatcher before it calls a notifier or the SDK listener, so those callbacks run on the main
 * thread. postToMain turns PurchaseReporter's cached purchases into UnAckOrderBean entries for the
 * SDK listener.
 */
package ack

import app.billing.PurchaseReporter
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean
import sdk.core.AppendIntToBuilder
import sdk.core.AppendStringToString
import sdk.core.SdkManager
import crypto.StringDecryptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import app.analytics.ThinkingAnalyticsHelper
import app.analytics.DebugLog
import java.util.concurrent.TimeUnit

object RequestLauncher {
    init {
        // The decoded values are not used.
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
    }

    /**
     * Built once when the object is initialised; toMediaType throws if the decoded text is not a
     * valid media type.
     */
    @JvmField
    val mediaType: MediaType = StringDecryptor.decrypt("", "").toMediaType()

    /**
     * One client for all callers; connect, write, read and the whole call are each capped at 30
     * seconds, and connection failures are retried.
     */
    @JvmField
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    @JvmField
    var callback: ((Boolean, String, Int, String) -> Boolean)? = null

    /**
     * Returns whatever CreateOrderTask.run() returns for this product and type.
     */
    suspend fun launchPurchase(block: (Boolean, String, Int, String) -> Boolean, productId: String, type: Int) =
        CreateOrderTask(block, productId, type).run()

    suspend fun dispatchCallback(httpCode: Int, callback: ResultCodeCallBack<String>, code: Int, message: String) {
        // Joins the HTTP code and message through the append helpers; the message is then logged
        // again on its own.
        val msg = AppendStringToString.appendStringAsString("", "", AppendIntToBuilder.appendIntToBuilder("", "", StringBuilder(), httpCode), message)
        DebugLog.logError(DebugLog.TAG, msg)
        DebugLog.logError(DebugLog.TAG, message)
        // Suspends until ActionInvokerTask finishes on the main dispatcher.
        withContext(Dispatchers.Main) { ActionInvokerTask(httpCode, message, callback, code).execute() }
    }

    suspend fun postToMain(status: Int, data: String) {
        withContext(Dispatchers.Main) {
            // toList copies the concurrent cache's values first, so the mapping works on a fixed
            // snapshot even if the cache changes meanwhile.
            val unAck = PurchaseReporter.concurrentCache.values.toList().map { item ->
                DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", "") + item.product)
                UnAckOrderBean(item.purchaseToken, item.product, item.quantity)
            }
            // With no listener set, the list is built and dropped, but the status log below still
            // runs.
            SdkManager.sdkListener?.onUnAckPurchaseListFetched(unAck)

            DebugLog.logError(
                DebugLog.TAG,
                StringDecryptor.decrypt("", "") + status + StringDecryptor.decrypt("", "") + data
            )
        }
    }

    suspend fun notifyWithLog(responseCode: Int, message: String, code: Int, orderId: String) {
        DebugLog.logError(
            DebugLog.TAG,
            AppendStringToString.appendStringAsString("", "", AppendIntToBuilder.appendIntToBuilder("", "", StringBuilder(), responseCode), message)
        )
        // The listener is notified on main first; analytics tracking then runs back on the
        // caller's context.
        withContext(Dispatchers.Main) { PurchaseAckNotifier(responseCode, message).notifyListener() }
        ThinkingAnalyticsHelper.trackIntEvent(code, orderId, message, false)
    }

    suspend fun logPost(orderId: String, code: Int, message: String) {
        DebugLog.logError(
            DebugLog.TAG,
            AppendStringToString.appendStringAsString("", "", AppendIntToBuilder.appendIntToBuilder("", "", StringBuilder(), code), message)
        )
        // The failure, carrying order id, code and message, is delivered on the main dispatcher.
        withContext(Dispatchers.Main) { CreateOrderFailureNotifier(orderId, code, message).invokeCallback() }
    }
}
