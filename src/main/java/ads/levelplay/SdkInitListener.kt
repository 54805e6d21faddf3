/*
 * Handles the outcome of LevelPlay initialization, publishing it to AdShowManager state and to
 * ThinkingAnalytics status events. On failure it retries through LevelPlayAdapter.show with the
 * same activity and appKey until a shared retry counter reaches its limit. On success it marks
 * LevelPlayAdapter initialized and starts ad configuration loading through AdManager.
 */
package ads.levelplay

import android.app.Activity
import app.analytics.DebugLog
import app.analytics.ThinkingAnalyticsHelper
import sdk.core.AdManager
import sdk.core.AdShowManager
import StringDecoder.StringDecryptor
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.evlaLin.mediation.sdk.enums.SdkInitState

class SdkInitListener(
    val activity: Activity,
    val appKey: String
) : LevelPlayInitListener {

/**
 * 初始化失败回调，重试。
 *
 * @param error 初始化错误信息
 */

override fun onInitFailed(error: LevelPlayInitError) {
    AdShowManager.initState = SdkInitState.FAIL
    AdShowManager.initFailMessage =
        StringDecryptor.decrypt("", "") + error.errorCode + StringDecryptor.decrypt("", "") +
            error.errorMessage
    ThinkingAnalyticsHelper.trackStatusEvent(
        error.errorCode,
        StringDecryptor.decrypt("", ""),
        error.errorMessage,
        false,
    )
    // The counter is incremented before the comparison. The first and second failures each trigger
    // a retry. The third failure brings the count to 3, stops retrying and resets it to 0, so a
    // later init cycle starts fresh.
    if (++LevelPlayAdapter.initRetryCount<3){
        DebugLog.logDebug(
            DebugLog.TAG,
            StringDecryptor.decrypt("", "")+ LevelPlayAdapter.initRetryCount+StringDecryptor.decrypt("", "")+error.errorMessage,
        )
        LevelPlayAdapter.show(activity, appKey)
    }else{
        DebugLog.logDebug(
            DebugLog.TAG,
            StringDecryptor.decrypt("", ""),
        )
        LevelPlayAdapter.initRetryCount=0
    }
}

/**
 * 初始化成功回调，加载广告
 *
 * @param configuration 初始化配置信息
 */
override fun onInitSuccess(configuration: LevelPlayConfiguration) {
    AdShowManager.initState = SdkInitState.SUCCESS
    AdShowManager.initFailMessage =""
    LevelPlayAdapter.initialized = true
    DebugLog.logDebug(
        DebugLog.TAG,
        StringDecryptor.decrypt("", ""),
    )
    ThinkingAnalyticsHelper.trackStatusEvent(
        0,
        StringDecryptor.decrypt("", ""),
        "",
        true,
    )
    // Ad configs are loaded only after the init state and the initialized flag are set, so any
    // loading triggered from here sees LevelPlay as ready.
    AdManager.loadAdConfigs()
}
}
