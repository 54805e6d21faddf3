package ack

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

class BillingErrorCode130006Handler(private val response: Response, private val callback: ResultCodeCallBack<String>) {
    suspend fun handle() {
        RequestLauncher.dispatchCallback(response.code, callback, 130006, BillingCode.getMessageByCode(130006))
    }
}
