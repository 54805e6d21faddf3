/*
 * OkHttp callback for an order-creation request. A transport failure re-enqueues the same request
 * once, then reports the IO error. A non-success HTTP status is reported directly. A successful
 * body is parsed into CreateOrderResponse: code 200 with data stores w_order_id in MmkvStore and
 * notifies success, and every other outcome goes to an error report. Each handler is launched on
 * the Main dispatcher rather than on OkHttp's callback thread.
 */
package ack

import app.analytics.DebugLog
import app.analytics.MmkvStore
import codec.StringDecoder
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.bean.CreateOrderResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import sdk.core.AppendStringToString
import java.io.IOException

/**
 * 创建订单回调
 *
 * @param request 原始请求对象
 * @param orderId 商户订单号
 */
class CreateOrderCallback(
    private val request: Request,
    private val orderId: String,
) : Callback {
    /**
     * The retry enqueues this same instance, so the count carries across attempts: 0 allows one
     * retry, and at 1 the error is reported.
     */
    private var retryCount = 0  // 重试计数器

    override fun onFailure(call: Call, e: IOException) {
        if (retryCount < 1) {
            retryCount++
            RequestLauncher.httpClient.newCall(request).enqueue(this)
            DebugLog.logDebug(StringDecoder.decode("", ""))
            return
        }

        CoroutineScope(Dispatchers.Main).launch { CreateOrderIoErrorReporter(orderId, e).execute() }
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            response.close()
            CoroutineScope(Dispatchers.Main).launch { CreateOrderHttpErrorReporter(orderId, response).execute() }
            return
        }

        // string() reads the whole body and can be called only once per response.
        val responseData = response.body.string()
        DebugLog.logDebug(AppendStringToString.appendStringAsString("", "", StringBuilder(), responseData))

        // Malformed JSON becomes null here, and Gson also returns null for an empty body.
        val orderResponse = try {
            Gson().fromJson(
                responseData,
                CreateOrderResponse::class.java
            )
        } catch (e: JsonSyntaxException) {
            null
        }
        if (orderResponse == null) {
            CoroutineScope(Dispatchers.Main).launch { RequestLauncher.logPost(orderId, BillingCode.CODE_PLATFORM_ERROR4, BillingCode.getMessageByCode(BillingCode.CODE_PLATFORM_ERROR4)) }
            return
        }
        // A 200 response without data still falls through to OrderErrorReporter.
        if (orderResponse.code==200 && orderResponse.data != null) {
            val woId = orderResponse.data.w_order_id
            val keyPrefix = StringDecoder.decode("", "")
            // The key is the decoded prefix plus the merchant orderId, mapping it to the returned
            // w_order_id.
            MmkvStore.putString(keyPrefix+orderId, woId)
            CoroutineScope(Dispatchers.Main).launch { CreateOrderSuccessNotifier(woId).execute() }
            return
        }

        CoroutineScope(Dispatchers.Main).launch { OrderErrorReporter(orderId,orderResponse).report() }
    }
}
