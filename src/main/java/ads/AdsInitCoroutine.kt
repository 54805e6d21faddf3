/*
 * Initializes the Google Mobile Ads SDK for an activity and then updates shared ad state. start()
 * logs and passes a callback to MobileAds.initialize, which routes to the static onInitComplete.
 * That method posts success flags, a status event, config loading and a splash request to the main
 * thread, and logs each mediation adapter's status.
 */
package ads

import android.app.Activity
import app.analytics.DebugLog
import app.analytics.ThinkingAnalyticsHelper
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.evlaLin.mediation.sdk.enums.SdkInitState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sdk.core.AdManager
import sdk.core.AdShowManager
import sdk.core.AppendStringToBuilder
import sdk.core.AppendToString

/**
 * Holds the activity only so it can be passed as the context for SDK initialization.
 */
class AdsInitCoroutine(
    private val activity: Activity
) {

    fun start() {
        DebugLog.logDebug(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""))

        MobileAds.initialize(activity) { initStatus ->
            onInitComplete(initStatus)
        }
    }

    companion object {
        /**
         * 初始化完成后回调
         * 执行广告 SDK 初始化成功后的业务逻辑
         * @param status SDK 初始化状态
         */
        @JvmStatic
        fun onInitComplete(status: InitializationStatus) {
            DebugLog.logDebug(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""))

            // 切换到主线程执行
            CoroutineScope(Dispatchers.Main).launch {

                // 标记 SDK 已初始化
                AdRevenueReporter.initialized = true

                // 获取横幅广告状态 Map
                val adNetworks: Map<*, *> = AdShowManager.adNetworks

                // 更新初始化状态为成功
                AdShowManager.initState = SdkInitState.SUCCESS
                // Clearing the message keeps a stale error from an earlier failed attempt from
                // sitting next to the SUCCESS state.
                AdShowManager.initFailMessage = ""


                // 记录初始化完成日志
                DebugLog.logDebug(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""))
                // Reports the success status event with code 0 once the state above has been
                // updated.
                ThinkingAnalyticsHelper.trackStatusEvent(
                    0,
                    StringDecoder.StringDecryptor.decrypt("", ""),
                    "",
                    true
                )

                // 获取待加载广告列表
                val pendingAds: Map<*, *> = AdManager.pendingAds

                // 加载广告配置
                AdManager.loadAdConfigs()

                // 显示开屏广告
                AdShowManager.showSplash(StringDecoder.StringDecryptor.decrypt("", ""), false)
            }

            // 遍历各适配器的初始化状态并逐项输出记录
            for (entry in status.getAdapterStatusMap().entries) {
                val adapter = entry.value

                val name = entry.key
                val state = adapter.getInitializationState()

                val latencyMs = adapter.getLatency()

                // Each line holds the adapter key, then the state name, then the latency in
                // milliseconds, with decrypted separators between them.
                val result: String? = AppendToString.appendToString(
                    "",
                    "",
                    AppendStringToBuilder.appendStringToBuilder(
                        "",
                        "",
                        StringBuilder(),
                        name
                    )
                        .append(StringDecoder.StringDecryptor.decrypt("", "")).append(state.name)
                        .append(StringDecoder.StringDecryptor.decrypt("", "")).append(latencyMs)
                )

                DebugLog.logDebug(DebugLog.TAG, result)
            }
        }
    }
}
