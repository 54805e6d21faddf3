package ack

import app.analytics.DeviceIdentity
import com.evlaLin.mediation.sdk.bean.ApiResult
import kotlinx.coroutines.CoroutineScope

/**
 * The login that start-up (AdIdFetcher) and the network monitor (NetworkStateCallback) run:
 * [UserLoginRequestTask] with the app id and the device id (field names as in the backend's
 * request beans), retried [retries] times (once by default, as the other requests here), then
 * the game hears onSdkLogin through the Login* callbacks. On success the uuid is kept
 * ([AckUtils.TokenStore]) and the strategy fetches that wait for it start.
 */
class LoginRetryCoroutine(private val retries: Int? = null) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val params = mapOf(
            "app_id" to (AppConfigHolder.getSdkAppId() ?: ""),
            "gaid" to (DeviceIdentity.getDeviceIdentifier() ?: "")
        )
        var retryCount = 0
        while (true) {
            val last = retryCount >= (retries ?: 1)
            try {
                when (val result = UserLoginRequestTask(params).execute()) {
                    is ApiResult.Success -> {
                        val login = result.data.data
                        if (result.data.code == 200 && login != null) {
                            AckUtils.TokenStore.saveToken(login.uuid)
                            LoginSuccessCallback(result.data).notifyLogin()
                            // Before registerSdkListener, its sync fetches the ad strategies with the kept uuid.
                            if (AdStrategyManager.readyCallback != null) {
                                AdStrategyManager.fetchStrategies(login.uuid)
                            }
                            if (!StrategyManager.loading) {
                                StrategyManager.loading = true
                                StrategyLoader(login.uuid).load()
                            }
                            return
                        }
                        if (last) {
                            LoginFailureCallback(result.data).notifyFailure()
                            return
                        }
                    }
                    is ApiResult.Failure -> if (last) {
                        LoginFailureNotifier(result).notifyFailure()
                        return
                    }
                }
            } catch (e: Exception) {
                if (last) {
                    LoginExceptionNotifier(e).notifyException()
                    return
                }
            }
            retryCount++
        }
    }
}
