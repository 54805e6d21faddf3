package ack

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

class BillingErrorCode130008Handler(private val response: Response, private val callback: ResultCodeCallBack<String>) {
    suspend fun handle() {
        RequestLauncher.dispatchCallback(response.code, callback, 130008, BillingCode.getMessageByCode(130008))
    }
}
