package peldero

import app.analytics.MainThreadExecutor

import kotlin.math.roundToInt

abstract class AdLoader2 {

    fun updateState(state: LoadState) {
        this.state = state
    }

    /** 加载广告 */
    abstract fun loadAd(adUnitId:String,listener: AdEventReporter?)

    abstract fun showAd(adUnitId:String)

    abstract fun isAdReady(): Boolean

    // 待处理的加载请求ID
    var pendingRequestId: String? = null

    var lastRequestTime: Long = 0

    // 加载状态
    var state = LoadState.IDLE

    var listener: AdEventReporter? = null

    var adUnitId: String = ""
    var timeoutMillis: Long = 45_000L

    var timer: AdTimeoutTimer?=null

    fun updateAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    var price: Double = 0.0
    var floorPrice: Double = 0.0

    var loading: Boolean = false

    /**
     * 重新加载待处理的请求
     */
    fun reloadPending() {
        pendingRequestId?.let { loadAd(it,listener) }
    }

    /**
     * 在主线程上启动超时计时器
     */
    fun startCountdown() {
        MainThreadExecutor.runOnMainThread { startTimer(this) }
    }

    companion object {
        /**
         * 取消当前计时器并启动新计时器
         */
        fun startTimer(adLoader: AdLoader2) {
            adLoader.timer?.cancel()
            adLoader.timer = AdTimeoutTimer(adLoader, adLoader.timeoutMillis)
            adLoader.timer!!.start()
        }

        /**
         * 毫秒转秒
         */
        fun toSeconds(millis: Long): Int {
            val ms = if (millis < 0L) 0L else millis
            return (ms.toDouble() / 1000.0).roundToInt()
        }
    }
}
