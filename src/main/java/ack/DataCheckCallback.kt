package ack

import com.evlaLin.mediation.sdk.bean.DataCheckResponse
import strings.StringDecryptor

fun dataCheckCallback(
    callback: (Boolean, Int, String?, Boolean) -> Unit,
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
