/*
 * Runs as the callback for when the ad strategy is ready. On every call it first records the
 * calling activity as the main page. Unless a network has already started or init has succeeded,
 * it takes the getAbGroup() name, or the config's default_sdk_type when that is blank. It maps MAX
 * and IRONSOURCE to their own appKey and every other name to admob_application_id. A name missing
 * from adNetworks is logged and leaves started false, so a later call can try again.
 */
package sdk.core

import ack.AdStrategyManager
import android.app.Activity
import app.analytics.DebugLog
import app.consent.ConsentManager
import com.applovin.sdk.AppLovinMediationProvider
import com.evlaLin.mediation.sdk.bean.BusinessBean
import com.evlaLin.mediation.sdk.enums.SdkInitState
import strings.StringDecryptor
import java.lang.ref.SoftReference

/**
 * 广告策略就绪后的处理：选出广告网络（分组或配置的默认网络）及其 appKey，征求用户同意后初始化该网络
 */
class ConsentFlowAction(private val activity: Activity) : (Boolean) -> Unit {

    override fun invoke(ready: Boolean) {
        // 启动广告的页面即游戏主页面
        SdkManager.cachedMainActivityRef = SoftReference(activity)
        if (started || AdShowManager.initState == SdkInitState.SUCCESS) {
            return
        }
        val adConfig = SdkManager.loadConfig()?.ad_config ?: return
        val name = AdStrategyManager.getAbGroup().ifBlank { adConfig.default_sdk_type }
        val appKey = when (name) {
            AppLovinMediationProvider.MAX -> adConfig.max_appKey
            AppLovinMediationProvider.IRONSOURCE -> adConfig.is_appKey
            else -> adConfig.admob_application_id
        }
        val loader = AdShowManager.adNetworks[name]
        if (loader == null) {
            DebugLog.logError(DebugLog.TAG, StringDecryptor.decrypt("", "") + name)
            return
        }
        // started is set before consent is requested, so a second call while the consent flow is
        // open does nothing.
        started = true
        DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", "") + ready)
        val bean = BusinessBean(name, appKey)
        ConsentManager.requestConsent(activity, BusinessCallback(bean, loader, activity))
    }

    companion object {
        // 广告网络只启动一次
        @Volatile
        var started = false
    }
}
