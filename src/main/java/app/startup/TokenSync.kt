/*
 * Reports the token held by TokenSync to the backend. invoke first compares it with the value
 * saved in MmkvStore, then requires an SDK app id from AppConfigHolder and a non-blank stored
 * uuid. If any of these checks stops it, it logs and returns. Otherwise it form-posts the app id,
 * uuid and token and, on response code 200, saves the token, so a later call with the same token
 * stops at the first check.
 */
package app.startup

import strings.StringDecryptor
import ack.ApiClient
import ack.AppConfigHolder
import app.analytics.DebugLog
import app.analytics.MmkvStore
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.FcmTokenResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 把 FCM Token 報給後端；成功才寫回本機避免重複呼叫 */
internal class TokenSync(private val storedToken: String) {

  suspend operator fun invoke() {
    try {
      if (storedToken == MmkvStore.getString(
          StringDecryptor.decrypt("",
            ""), ""))
      {
        DebugLog.logDebug(StringDecryptor.decrypt("",
          ""))
        return
      }

      val sdkId = AppConfigHolder.getSdkAppId()
      if (sdkId.isNullOrBlank()) {
        DebugLog.logError(StringDecryptor.decrypt("",
          ""))
        return
      }

      val uuid = MmkvStore.getString(
        StringDecryptor.decrypt("", ""), "")
      if (uuid.isBlank()) {
        DebugLog.logDebug(StringDecryptor.decrypt("",
          ""))
        return
      }

      val payload = mutableMapOf(
        StringDecryptor.decrypt("", "")   to sdkId,
        StringDecryptor.decrypt("", "") to uuid,
        StringDecryptor.decrypt("", "") to storedToken
      )

      // Only the request moves to Dispatchers.IO. The when branches run back on the context that
      // called invoke.
      when (val res = withContext(Dispatchers.IO) {
        ApiClient.FormPostCall<FcmTokenResponse>(
          payload,
          ApiClient.UpdateFcmTokenUrl
        )
      }) {
        is ApiResult.Success -> {
          val body = res.data
          if (body.code == 200) {
            DebugLog.logDebug(StringDecryptor.decrypt("",
              ""))
            MmkvStore.putString(
              StringDecryptor.decrypt("",
                ""),
              storedToken
            )
          } else {
            // A response code other than 200 is only logged. The stored value is left as it was,
            // so the next invoke with this token sends it again.
            DebugLog.logDebug(
              StringDecryptor.decrypt("",
                "") + body.code)
          }
        }

        is ApiResult.Failure -> {
          val err = StringDecryptor.decrypt("",
            "") +
              res.exception.message
          DebugLog.logError(err)
        }
      }
    } catch (e: Exception) {
      // Errors from storage, config or the request are logged here and are not thrown to the
      // caller.
      val err = StringDecryptor.decrypt("",
        "") + e.message
      DebugLog.logError(err)
    } finally {
      // This runs on every exit, including the early returns and caught errors, so
      // AppStarter.started is false once invoke finishes.
      AppStarter.started.set(false)
    }
  }
}
