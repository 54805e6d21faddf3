/*
 * When the ad network reports that it is initialized, AdManager loads the ad configs.
 */
package sdk.core

/**
 * 广告网络初始化完成后的处理（与其它网络一样加载广告配置）
 */
object SdkInitRegistry {
    @JvmStatic
    fun onInitialized() {
        AdManager.loadAdConfigs()
    }
}
