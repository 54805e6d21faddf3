/*
 * Holds the state of one ad placement: its config, the loader that fetches and shows the ad, the
 * retry count, its callbacks and the network that filled it. Equality and hashing use only
 * config.adPosition, so two slots for the same position collide as set members or map keys. show()
 * stores the callback before the loader shows the ad, and release() resets the slot and then lets
 * the loader reload.
 */
package peldero

import strings.StringDecoder2
import sdk.core.AdShowCallback

import com.evlaLin.mediation.sdk.bean.AdConfigBean

class AdSlot(val config: AdConfigBean) {

    // 广告加载器实例
    @JvmField
    var loader: AdLoader? = null

    // 加载失败后已重试的次数（retryLoad 按它退避）
    @Volatile
    var retryCount: Int = 0

    // 广告展示时的回调
    var callback: AdShowCallback? = null

    // 事件上报监听器
    val loaderListener: AdEventReporter = AdEventReporter(this)

    // 加载到广告的网络
    var networkName: String = ""

    var errorMessage: String = ""

    // 创建时间戳
    var createdTime: Long = System.currentTimeMillis()

    var showCallback: AdCallback? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as AdSlot
        return config.adPosition == other.config.adPosition
    }

    override fun hashCode(): Int = config.adPosition.hashCode()

    /**
     * The decoded prefix is followed by business-type-position and a closing bracket; for example,
     * business b, type t and position p give the prefix, then b-t-p】.
     */
    val slotId: String get() =
        StringDecoder2.decode("", "") +
            "${config.business}-${config.type}-${config.adPosition}" + "】"

    fun isLoaded(): Boolean = loader?.isAdReady() == true
    val platform: String get() = config.business
    fun describe(): String = slotId

    /**
     * 释放资源，重置状态并清空回调，然后重新加载挂起的请求。
     */
    fun release() {
        retryCount = 0
        // 清空回调引用
        callback = null
        // 通知加载器释放广告对象
        if (loader is NativeAdBase) {
            (loader as NativeAdBase).destroyAd()
        }
        // 重新加载挂起的请求（如果有）
        loader?.reloadPending()
    }

    fun show(adUnitId: String,showCallback: AdCallback?) {
        this.showCallback = showCallback
        loader?.setAdUnitId(adUnitId)
        loader?.showAd(adUnitId)
    }
}
