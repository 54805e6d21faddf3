/*
 * The activity takes the one-shot pendingCallback on creation and clears it, so a later recreation
 * with no new callback finishes at once. close() finishes whichever instance is current; that
 * instance is held through a SoftReference, so it is not kept alive by this reference.
 */
package com.evlaLin.mediation.ad

import android.app.Activity
import android.os.Bundle
import sdk.core.PlacementCallback
import java.lang.ref.SoftReference

/**
 * 全屏广告（开屏）的承载页面：运行 FullAdLauncher 交给它的回调，广告结束时关闭
 */
class FullAdActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = SoftReference(this)
        val callback = pendingCallback
        pendingCallback = null
        if (callback == null) {
            finish()
            return
        }
        callback.invoke(true)
    }

    override fun onDestroy() {
        // Clears only when this instance is still current, so a newer instance registered
        // meanwhile is not dropped.
        if (current.get() === this) {
            current.clear()
        }
        super.onDestroy()
    }

    companion object {
        @JvmField
        var pendingCallback: PlacementCallback? = null

        private var current: SoftReference<FullAdActivity> = SoftReference(null)

        @JvmStatic
        fun close() {
            current.get()?.finish()
            current.clear()
        }
    }
}
