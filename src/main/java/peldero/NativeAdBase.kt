/*
 * Adds a pausable timeout countdown and container layout logic for native ads to the ad loader.
 * startCountdown2 replaces any existing countdown with a DelayedTask whose callback runs
 * onTimeout, then runs it on a Default-dispatcher coroutine. pauseCountdown and resumeCountdown
 * cancel and relaunch that job, carrying elapsed time in the task's lastRunTime, and
 * cancelCountdown discards the task. updateLayout sizes and places containerView from the screen
 * size, the orientation, nativePosition and two design-scaled paddings. The companion property
 * reads a number from the ad strategy configuration and falls back to 0.001.
 */
package peldero

import ack.AdStrategyManager
import android.content.res.Configuration
import android.text.TextUtils
import android.view.Gravity
import android.widget.FrameLayout
import app.analytics.DebugLog
import app.analytics.DelayedTask
import app.analytics.WarmupHelper
import com.evlaLin.mediation.sdk.enums.NativePosition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import crypto.StringDecryptor
import sdk.core.AppendToString
import sdk.core.SdkManager

abstract class NativeAdBase : AdLoader() {
    
    abstract fun loadAd(adUnitId: String)
    abstract fun destroyAd()
    
    /**
     * Target of updateLayout, which does nothing while this is null or its layout params are not
     * FrameLayout.LayoutParams.
     */
    var containerView: FrameLayout? = null
    
    // 原生广告位置
    var nativePosition: NativePosition = NativePosition.Bottom
    // 原生广告水平内边距（相对于设计稿的像素值）
    var horizontalPadding: Int = 0
    // 原生广告垂直边距（相对于设计稿的像素值）
    var verticalMarginScale: Int = 0

    // 倒计时变量
    var countdown: DelayedTask? = null
    /**
     * In the shown code, only onTimeout sets this, just before it asks the loader to reload.
     */
    var timedOut: Boolean = false
    // 倒计时本次启动（或恢复）的时间
    var countdownStart: Long = 0

    /**
     * 启动倒计时
     */
    fun startCountdown2() {
        // For the ad unit that matches this decrypted constant, no countdown is started; the
        // method only logs.
        if (
                StringDecryptor.decrypt("",
                        "") == adUnitId) {
            DebugLog.logDebug(DebugLog.TAG,
                    AppendToString.append("", "", StringBuilder()
                            .append(StringDecryptor.decrypt("",
                                    "")).append(pendingRequestId)
                            .append(StringDecryptor.decrypt("",
                                    "")).append(adUnitId)))
            return
        }
        val timeoutDuration =
                30000L // 30 seconds
        DebugLog.logDebug(DebugLog.TAG,
                StringDecryptor.decrypt("",
                        "") + pendingRequestId + StringDecryptor.decrypt("",
                        "") + timeoutDuration)
        // Cancelling first stops the old job and clears countdown, so two timeout jobs never run
        // for one ad.
        cancelCountdown()
        countdown = DelayedTask { onTimeout(this) }
        val delayedTask = countdown ?: return
        if (delayedTask.job?.isActive == true) return
        // Marks when this run began, so that pauseCountdown can work out how long the run lasted.
        countdownStart = System.currentTimeMillis()
        delayedTask.job =
                CoroutineScope(Dispatchers.Default).launch {
                    app.analytics.PeriodicTaskLoop(delayedTask).run(this)
                }
    }

    /**
     * 恢复倒计时
     */
    fun resumeCountdown() {
        val it = countdown ?: return
        // Relaunches only when there is no active job, so a second resume does not start a
        // duplicate. It also resets countdownStart, so a later pause measures only from this
        // resume.
        if (it.job?.isActive != true) {
            countdownStart = System.currentTimeMillis()
            it.job =
                    CoroutineScope(Dispatchers.Default).launch {
                        app.analytics.PeriodicTaskLoop(it).run(this)
                    }
        }
        DebugLog.logDebug(DebugLog.TAG,
                AppendToString.append("", "", StringBuilder()
                        .append(StringDecryptor.decrypt("",
                                "")).append(pendingRequestId)))
    }

    /**
     * 暂停倒计时
     */
    fun pauseCountdown() {
        val it = countdown ?: return
        val job = it.job
        // A pause without an active job leaves lastRunTime unchanged, so a double pause does not
        // count the same time twice.
        if (job != null && job.isActive) {
            job.cancel()
            val previous = it.lastRunTime
            val start = countdownStart
            // Adds this run's elapsed time to the earlier total. For example, a previous total of
            // 5000 with a start at 10000 and a pause at 18000 gives 13000.
            it.lastRunTime = System.currentTimeMillis() - start + previous
        }
        DebugLog.logDebug(DebugLog.TAG,
                AppendToString.append("", "", StringBuilder()
                        .append(StringDecryptor.decrypt("",
                                "")).append(pendingRequestId)))
    }

    /**
     * 取消倒计时
     */
    fun cancelCountdown() {
        val it = countdown ?: return
        it.job?.cancel()
        it.job = null
        // Once this is cleared, pause and resume return early until startCountdown2 creates a new
        // task.
        countdown = null
        DebugLog.logDebug(DebugLog.TAG,
                AppendToString.append("", "", StringBuilder()
                        .append(StringDecryptor.decrypt("",
                                "")).append(pendingRequestId)))
    }

    /**
     * 倒计时超时处理
     */
    fun onTimeout(adBase: NativeAdBase) {
        // TextUtils.isEmpty is true for null or "", so a timeout on an ad with no unit id only
        // logs and does not reload.
        if (!TextUtils.isEmpty(adBase.adUnitId)) {
            DebugLog.logDebug(DebugLog.TAG,
                    AppendToString.append("", "", StringBuilder()
                            .append(StringDecryptor.decrypt("",
                                    "")).append(adBase.pendingRequestId)))
            adBase.timedOut = true
            adBase.reloadPending()
        } else {
            DebugLog.logDebug(DebugLog.TAG,
                    AppendToString.append("", "", StringBuilder()
                            .append(StringDecryptor.decrypt("",
                                    "")).append(adBase.pendingRequestId)))
        }
    }

    /**
     * 更新布局
     * 根据不同的原生广告位置调整布局
     */
    fun updateLayout() {
        // The activity reference is used for the ad unit that matches the constant; otherwise the
        // cached context is used, falling back to the activity ref. With no context at all, the
        // layout is left untouched.
        val ctx =
                if (StringDecryptor.decrypt("",
                                "") == adUnitId) {
                    SdkManager.cachedMainActivityRef.get()
                } else {
                    SdkManager.cachedContextRef.get() ?: SdkManager.activityRef.get()
                } ?: return
        
        // 获取布局参数
        val layoutParams = containerView?.layoutParams as? FrameLayout.LayoutParams ?: return
        // 动态填充屏幕宽度
        
        val screenWidth = app.analytics.ScreenInfo.getScreenWidth(ctx)
        val screenHeight = app.analytics.ScreenInfo.getScreenHeight(ctx)
        
        val isLandscape = ctx.resources.configuration.orientation == 
                Configuration.ORIENTATION_LANDSCAPE
                
        // In landscape the width is the screen height. In portrait the padding is scaled from a
        // 750-wide design, so a width of 1080 with padding 75 gives 1080 - 108 = 972.
        layoutParams.width = 
            if (isLandscape) {
                (screenHeight * 1.0).toInt()
            } else {
                (screenWidth - horizontalPadding * screenWidth / 750f).toInt()
            }

        // Integer math scales from a 1334-high design, so a margin of 100 on a 2400 screen gives
        // 240000 / 1334 = 179.
        val verticalPadding = (verticalMarginScale * app.analytics.ScreenInfo.getScreenHeight(ctx) / 1334)
        
        // Each branch sets only one margin, so a margin set by an earlier call for another
        // position stays on the params.
        when (nativePosition) {
            NativePosition.Top -> {
                // 顶部居中
                layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                layoutParams.topMargin = verticalPadding
            }
            NativePosition.Bottom -> {
                // 底部居中
                layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                layoutParams.bottomMargin = verticalPadding
            }
            else -> {
                // 屏幕正中
                layoutParams.gravity = Gravity.CENTER
                layoutParams.topMargin = verticalPadding
            }
        }
        
        // Assigning the params back makes the view pick up the new size and gravity.
        containerView?.layoutParams = layoutParams
    }
    
    companion object {
        /**
         * 获取策略数值
         * 从广告策略配置中读取，缺省为 0.001
         */
        @JvmStatic
        val strategyDouble: Double get() {
            // The getter runs on every access, so a change in the strategy configuration shows up
            // on the next read.
            val sceneMap = AdStrategyManager.sceneConfigs
            val scene = AdStrategyManager.findStrategy(
                    StringDecryptor.decrypt("",
                            ""))
            var result = 0.001 // 默认值
            // A missing scene, a missing key, an unparsable string such as "abc" or a non-number
            // value all yield 0.001. A string "0.5" or a number 2 yields 0.5 or 2.0.
            if (scene != null) {
                val session = WarmupHelper.counter
                val key =
                        StringDecryptor.decrypt("",
                                "")
                if (scene.ad_cond.containsKey(key)) {
                    try {
                        // 配置值可能是数字或字符串，无法解析时使用默认值
                        val value = scene.ad_cond[key]
                        result = when (value) {
                            is Number -> value.toDouble()
                            is String -> value.toDoubleOrNull() ?: 0.001
                            else -> 0.001
                        }
                    } catch (ex: Exception) {
                        // On an exception the result keeps its last value, which is 0.001 at this
                        // point.
                        ex.printStackTrace()
                    }
                }
            }
            return result
        }
    }

}
