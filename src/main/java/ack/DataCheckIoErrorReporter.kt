/*
 * Reports a data-check network failure: CONSUME_ERROR2's message, formatted with the exception's
 * message, is dispatched with status -1 because no HTTP response exists.
 */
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
        BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR2),
        error.message
    )
    RequestLauncher.dispatchCallback(-1, callback, BillingCode.CODE_CONSUME_ERROR2, message)
}
