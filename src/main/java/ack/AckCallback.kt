/*
 * Handles the result of the asynchronous ack call for one order. An I/O failure is retried once
 * with this same instance before being reported. A non-2xx response goes to AckHttpErrorReporter,
 * and a 2xx body is parsed as AckResponse. Only a parsed code of 200 notifies the SDK listener of
 * success and records an analytics event. Notifications are launched on the main dispatcher
 * because OkHttp calls these methods on its own threads.
 */
package ack

import app.analytics.DebugLog
import app.analytics.ThinkingAnalyticsHelper
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.bean.AckResponse
import com.evlaLin.mediation.sdk.bean.BillingCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import sdk.core.AppendStringToString
import sdk.core.SdkManager
import java.io.IOException

/**
 * OkHttp callback for the ack request.
 *
 * A failed call is retried once through [RequestLauncher.httpClient]
 * before the network error is reported.
 */
class AckCallback(
    private val request: Request,
    private val orderId: String
) : Callback {

    /**
     * This counter is shared across attempts because the retry enqueues this same object. The
     * first failure moves it from 0 to 1, and the second failure finds 1 and reports instead of
     * retrying.
     */
    private var retryCount = 0

    override fun onFailure(call: Call, e: IOException) {

        if (retryCount < 1) {
            retryCount++
            RequestLauncher.httpClient.newCall(request).enqueue(this)
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                RequestLauncher.notifyWithLog(
                    -1,
                    BillingCode.getMessageByCode(BillingCode.CODE_PROPS_ACK_ERROR3),
                    BillingCode.CODE_PROPS_ACK_ERROR3,
                    orderId
                )
            }
        }

    }

    override fun onResponse(call: Call, response: Response) {

        if (!response.isSuccessful) {
            // The body is never read on this path, so the response is closed before it is handed
            // to the reporter.
            response.close()
            CoroutineScope(Dispatchers.Main).launch {
                AckHttpErrorReporter(orderId, response).report()
            }
            return
        }

        // string() reads the whole body and closes it, so this path needs no separate close.
        val resData = response.body.string()

        DebugLog.logDebug(AppendStringToString.appendStringAsString("", "", StringBuilder(), resData))


        val ackResponse = try {
            Gson().fromJson(resData, AckResponse::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
        // A body that fails to parse gives null and falls into the error branch, like any non-200
        // code. That error is reported with the HTTP status code rather than -1.
        if (ackResponse?.code == 200) {
            CoroutineScope(Dispatchers.Main).launch {
                SdkManager.application
                SdkManager.sdkListener?.onAckPurchaseCallBack(true, null)
            }
            ThinkingAnalyticsHelper.trackIntEvent(0, orderId, "", true)
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                RequestLauncher.notifyWithLog(
                    response.code,
                    BillingCode.getMessageByCode(BillingCode.CODE_PROPS_ACK_ERROR7),
                    BillingCode.CODE_PROPS_ACK_ERROR7,
                    orderId
                )
            }
        }
    }
}
