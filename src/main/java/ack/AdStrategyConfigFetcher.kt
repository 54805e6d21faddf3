/*
 * Runs a FormPostCall with the given params and a resolved URL on Dispatchers.IO and returns its
 * ApiResult of AdStrategyConfigList; the caller then resumes on its own dispatcher.
 */
package ack

import app.strings.StringDecryptor
import com.evlaLin.mediation.sdk.bean.AdStrategyConfigList
import com.evlaLin.mediation.sdk.bean.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadStrategies(
    params: Map<String, String>,
): ApiResult<AdStrategyConfigList> {

    val url = StringDecryptor.decrypt("", "")

    return withContext(Dispatchers.IO) {
        val fetch = FormPostCall<AdStrategyConfigList>(
            params,
            url,
            AdStrategyConfigList::class.java
        )
        fetch.execute()
    }
}
