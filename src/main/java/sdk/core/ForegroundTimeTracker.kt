/*
 * Registered on the process lifecycle, this object runs a ForegroundAdTask loop on the main
 * dispatcher while the app is in the foreground and cancels it when the app stops. totalMillis is
 * read once from MmkvStore when the object loads. disabled follows the start and stop events.
 */
package sdk.core

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.analytics.MmkvStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import strings.StringDecryptor

/**
 * 应用前台时长与广告展示统计：应用在前台时运行 ForegroundAdTask（累计时长、自动插屏），进入后台时停止
 */
object ForegroundTimeTracker : DefaultLifecycleObserver {

    // 累计前台时长（毫秒）
    var totalMillis: Long = MmkvStore.getLong(StringDecryptor.decrypt("", ""), 0L)

    // 自动插屏的模式
    var mode: String = ""

    // 自动插屏展示中
    var isAdShowing = false

    // 本次启动展示的广告次数
    var adCount = 0

    // 最近一次全屏广告关闭的时间（毫秒）
    var lastShowTime = 0L

    // 应用在后台
    var disabled = false

    private var refreshJob: Job? = null

    override fun onStart(owner: LifecycleOwner) {
        disabled = false
        // A job that is still active is kept, so repeated onStart calls do not run two loops at
        // once.
        if (refreshJob?.isActive != true) {
            refreshJob = CoroutineScope(Dispatchers.Main).launch {
                ForegroundAdTask().refreshLoop(this)
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        // disabled is set before the cancel, and the job is dropped so the next onStart launches a
        // fresh loop.
        disabled = true
        refreshJob?.cancel()
        refreshJob = null
    }
}
