package ack

import app.strings.StringDecryptor
import com.evlaLin.mediation.sdk.bean.AdStrategyConfigList
import com.evlaLin.mediation.sdk.bean.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadStrategies(
    headers: Map<String, String>,
): ApiResult<AdStrategyConfigList> {

    val baseHost = StringDecryptor.decrypt("", "")

    return withContext(Dispatchers.IO) {
        val fetch = FormPostCall<AdStrategyConfigList>(
            headers,
            baseHost,
            AdStrategyConfigList::class.java
        )
        fetch.execute()
    }
}
