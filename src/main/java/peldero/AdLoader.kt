/*
 * Base class for a loader of one ad kind. Subclasses load, show and report readiness, while the
 * base keeps the load state, the pending request id, the listener, the prices and a timeout timer.
 * startCountdown moves to the main thread and there replaces any running AdTimeoutTimer with a new
 * one of timeoutMillis, which is 45 s by default.
 */
package peldero

import app.analytics.MainThreadExecutor

import kotlin.math.roundToInt

abstract class AdLoader {

    fun setState(state: LoadState) {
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
    @JvmField
    var state = LoadState.IDLE

    var listener: AdEventReporter? = null

    @JvmField
    var adUnitId: String = ""
    var timeoutMillis: Long = 45_000L

    var timer: AdTimeoutTimer?=null

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    @JvmField
    var price: Double = 0.0
    var floorPrice: Double = 0.0

    var showing: Boolean = false

    /**
     * 重新加载待处理的请求
     */
    open fun reloadPending() {
        // A retry reuses the saved request id as the ad unit id and passes the current listener.
        // Nothing happens when no request is pending.
        pendingRequestId?.let { loadAd(it,listener) }
    }

    /**
     * 在主线程上启动超时计时器
     */
    fun startCountdown() {
        MainThreadExecutor.runOnMainThread { startTimer(this) }
    }

    // 调用方使用的其他名称
    val eventListener: AdEventReporter? get() = listener
    /**
     * revenue reads and writes floorPrice, not price.
     */
    var revenue: Double get() = floorPrice; set(value) { floorPrice = value }

    companion object {
        /**
         * 取消当前计时器并启动新计时器
         */
        fun startTimer(adLoader: AdLoader) {
            adLoader.timer?.cancel()
            adLoader.timer = AdTimeoutTimer(adLoader, adLoader.timeoutMillis)
            adLoader.timer!!.start()
        }

        /**
         * 毫秒转秒
         */
        fun toSeconds(millis: Long): Int {
            // Negative durations count as zero, and rounding is half up. For example, 1499 ms
            // gives 1 and 1500 ms gives 2.
            val ms = if (millis < 0L) 0L else millis
            return (ms.toDouble() / 1000.0).roundToInt()
        }
    }
}
