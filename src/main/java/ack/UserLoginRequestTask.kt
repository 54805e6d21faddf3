/*
 * Runs the login form POST on Dispatchers.IO so the blocking FormPostCall stays off the caller's
 * thread, and returns its ApiResult parsed as UserLoginApiResponse.
 */
package ack

import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.UserLoginApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserLoginRequestTask(private val params: Map<String, String>) {

    suspend fun execute(): ApiResult<UserLoginApiResponse> {
        val loginUrl = StringDecoder.StringDecryptor.decrypt("", "")

        // The caller suspends until the call ends, but cancelling the coroutine does not interrupt
        // the blocking execute.
        return withContext(Dispatchers.IO) {
            val formPostCall = FormPostCall(
                params = params,
                url = loginUrl,
                responseType = UserLoginApiResponse::class.java
            )
            formPostCall.execute()
        }
    }
}
