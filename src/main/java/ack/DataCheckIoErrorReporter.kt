package ack

import com.evlaLin.mediation.sdk.bean.BillingCode
import java.io.IOException
import java.util.Locale

suspend fun reportIoError(
    callback: ResultCodeCallBack<String>,
    error: IOException
) {
    val message = String.format(
        Locale.ENGLISH,
        BillingCode.getMessageByCode(130002),
        error.message
    )
    RequestLauncher.dispatchCallback(-1, callback, 130002, message)
}
