/*
 * Handles the asynchronous order data-check call and reports each outcome to the supplied
 * ResultCodeCallBack from the main dispatcher. An I/O failure is retried once with this same
 * instance before reportIoError is called. A non-2xx response goes to DataCheckHttpErrorReporter.
 * A 2xx body is parsed as DataCheckResponse, and its code selects either the success path or one
 * of several error reporters.
 */
package ack

import app.analytics.DebugLog
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.bean.DataCheckResponse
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
 * 订单数据校验回调处理
 *
 * @param request 原始请求对象
 * @param callback 回调函数
 */
class DataCheckCallback(
    private val request: Request,
    private val callback: ResultCodeCallBack<String>
) : Callback {
    private var retryCount = 0  // 重试计数器

    override fun onFailure(call: Call, e: IOException) {
        // The first failure increments the counter and re-enqueues this object. Because the
        // counter lives on the instance, the second failure skips this branch and is reported.
        if (retryCount < 1) {
            retryCount++
            RequestLauncher.httpClient.newCall(request).enqueue(this)
            return
        }

        CoroutineScope(Dispatchers.Main).launch { reportIoError(callback, e) }
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            response.close()
            CoroutineScope(Dispatchers.Main).launch { DataCheckHttpErrorReporter(response, callback).report() }
            return
        }

        // string() consumes and closes the body, so the reporters below receive a response whose
        // body has already been read.
        val responseData = response.body.string()
        DebugLog.logDebug(AppendStringToString.appendStringAsString("", "", StringBuilder(), responseData))

        val dataCheckResponse = try {
            Gson().fromJson(
                responseData,
                DataCheckResponse::class.java
            )
        } catch (e: JsonSyntaxException) {
            null
        }
        // JSON that cannot be parsed is reported with -1 and CODE_CONSUME_ERROR3, separately from
        // the server error codes handled below.
        if (dataCheckResponse == null) {
            CoroutineScope(Dispatchers.Main).launch {
                RequestLauncher.dispatchCallback(-1, callback, BillingCode.CODE_CONSUME_ERROR3, BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR3))
            }
            return
        }

        // Server codes map to reporters as follows: 3001, 3002 and 3003 go to ConsumeError7, 8 and
        // 9, and 0 goes to ConsumeError6. Any other non-200 code goes to DataCheckErrorReporter,
        // the only reporter that also receives the parsed response.
        when (dataCheckResponse.code) {
            200 -> CoroutineScope(Dispatchers.Main).launch {
                notifyDataCheckPassed(callback, dataCheckResponse)
            }

            3001 -> CoroutineScope(Dispatchers.Main).launch {
                ConsumeError7Reporter(response, callback).report()
            }

            3002 -> CoroutineScope(Dispatchers.Main).launch {
                ConsumeError8Reporter(response, callback).report()
            }

            3003 -> CoroutineScope(Dispatchers.Main).launch {
                ConsumeError9Reporter(response, callback).report()
            }

            0 -> CoroutineScope(Dispatchers.Main).launch {
                ConsumeError6Reporter(response, callback).report()
            }

            else -> CoroutineScope(Dispatchers.Main).launch {
                DataCheckErrorReporter(response, callback, dataCheckResponse).report()
            }
        }
    }
}
