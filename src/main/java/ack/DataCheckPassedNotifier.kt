/*
 * Calls back with success, code -1, a resolved message and a flag that is true only when the
 * response data exists and its purchase_type is 0.
 */
package ack

import com.evlaLin.mediation.sdk.bean.DataCheckResponse
import strings.StringDecryptor

fun notifyDataCheckPassed(
    callback: ResultCodeCallBack<String>,
    apiResp: DataCheckResponse
) {
    val dataCheckPayload = apiResp.data
    callback(
        true,
        -1,
        StringDecryptor.decrypt("", ""),
        dataCheckPayload != null && dataCheckPayload.purchase_type == 0
    )
}
