/*
 * Posts the given form fields to a decoded path through FormPostCall on the IO dispatcher. The
 * caller suspends until the request finishes and gets an ApiResult typed to
 * GameStrategyConfigList.
 */
package ack

import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.GameStrategyConfigList
import crypto.StringDecryptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StrategyConfigFetcher(private val configMap: Map<String, String>) {
    suspend fun fetch(): ApiResult<GameStrategyConfigList> {
        val path = StringDecryptor.decrypt("", "")
        return withContext(Dispatchers.IO) { FormPostCall(configMap, path, GameStrategyConfigList::class.java).execute() }
    }
}
