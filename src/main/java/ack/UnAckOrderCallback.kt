/*
 * Handles the asynchronous reply to the unacknowledged-order request. A transport failure is
 * resent once on the shared client. A non-success HTTP status is passed to postToMain with its
 * code. A successful body is parsed into UnAckOrderResponse; when its code is 200, tokens listed
 * by the server are dropped from PurchaseReporter's shared cache, and server and remaining cached
 * entries are merged and handed to the SDK listener on the main dispatcher. Other codes or
 * unparseable bodies go to UnAckOrderErrorReporter.
 */
package ack

import app.billing.PurchaseReporter
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean
import com.evlaLin.mediation.sdk.bean.UnAckOrderResponse
import sdk.core.AppendStringToString
import sdk.core.SdkManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import strings.StringDecoder
import app.analytics.DebugLog
import java.io.IOException
import ack.RequestLauncher.httpClient
import ack.RequestLauncher.postToMain

/**
 * Keeps the built Request so a retry resends it unchanged.
 */
internal class UnAckOrderCallback(
    val request: Request
) : Callback {

    /**
     * Counted per callback instance; with the limit of 1, a request is sent at most twice in
     * total.
     */
    private var retryCount = 0

    override fun onFailure(call: Call, e: IOException) {
        // 重试次数未超阈值时重新发送一次
        if (retryCount < 1) {
            // Incremented before re-enqueueing this same instance, so a second failure sees 1 and
            // reports instead of retrying.
            retryCount++
            httpClient.newCall(request).enqueue(this)
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                // Launched on the main dispatcher because OkHttp runs enqueue callbacks on its own
                // worker threads.
                UnAckOrderIoErrorReporter(e).report()
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            // Closed here because this path never reads the body.
            response.close()
            CoroutineScope(Dispatchers.Main).launch {
                postToMain(
                    response.code,
                    StringDecoder.decode("", "") + response.code
                )
            }
            return
        }

        // 1. 读取并记录原始 JSON
        val responseJson = response.body.string()
        DebugLog.logDebug(DebugLog.TAG, AppendStringToString.appendStringAsString("", "", StringBuilder(), responseJson))

        // 2. 解析为 UnAckOrderResponse 对象
        val unAckResp = try {
            // A malformed body becomes null instead of throwing, so it falls into the error branch
            // together with non-200 codes.
            Gson().fromJson(responseJson, UnAckOrderResponse::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }

        if (unAckResp?.code == 200) {
            // 3. 先从服务器返回的 data 列表中获取 purchase_token，将它们从缓存中删除
            val serverDataList = unAckResp.data ?: emptyList()
            // Removing these first means a token both listed by the server and cached locally
            // appears once in the merged list, taken from the server entry.
            for (bean in serverDataList) {
                // 删除 purchase_token 对应的缓存
                PurchaseReporter.concurrentCache.remove(bean.purchase_token)
            }

            // 4. 从缓存获取剩余的未 Ack 项，并转换成 UnAckOrderBean
            val localUnAckList = PurchaseReporter.concurrentCache.values.toList().map { cachedBean ->
                DebugLog.logDebug(DebugLog.TAG, StringDecoder.decode("", "") + cachedBean.product)
                // Server entries come first in the merged list, then whatever local entries are
                // left.
                UnAckOrderBean(
                    purchase_token = cachedBean.purchaseToken,
                    w_product_name = cachedBean.product,
                    quantity = cachedBean.quantity
                )
            }

            // 5. 将服务器返回的 data 列表转换为 UnAckOrderBean 列表
            val serverUnAckList = serverDataList.map { serverBean ->
                UnAckOrderBean(
                    purchase_token = serverBean.purchase_token,
                    w_product_name = serverBean.w_product_name,
                    quantity = serverBean.quantity
                )
            }

            // 6. 合并两侧列表：serverUnAckList + localUnAckList
            val mergedList = (serverUnAckList + localUnAckList).toMutableList()

            // 7. 主线程按合并后的列表回调监听器
            CoroutineScope(Dispatchers.Main).launch {
                // Read at dispatch time; if no listener is registered, the merged list is dropped.
                val listener = SdkManager.sdkListener
                listener?.onUnAckPurchaseListFetched(mergedList)
            }

        } else {
            // 返回 code 非 200 或无法解析时交给错误处理
            CoroutineScope(Dispatchers.Main).launch {
                // Gets both the raw response and the parsed object, which is null when parsing
                // failed.
                UnAckOrderErrorReporter(response, unAckResp).report()
            }
        }
    }
}
