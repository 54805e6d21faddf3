package ack

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response
import java.util.Locale

class DataCheckHttpErrorReporter(
    private val response: Response,
    private val callback: ResultCodeCallBack<String>
) {
    suspend fun report() {
        val code = response.code
        val message = String.format(Locale.ENGLISH, BillingCode.getMessageByCode(130004), response.code)
        RequestLauncher.dispatchCallback(code, callback, 130004, message)
    }
}
