/*
 * Adds a hidden container to the bottom of the current Activity's content view, spanning its full
 * width, and stores it on the given NativeAdPresenter. It then registers that presenter as a
 * process lifecycle observer.
 */
package ads.banner

import sdk.core.SdkManager

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.ProcessLifecycleOwner

/**
 * 在当前 Activity 内容视图底部挂载广告容器，并将广告注册为进程生命周期观察者。
 */
class BannerAttachCoroutine(val banner: NativeAdPresenter) {
    fun run() {
        val activity = SdkManager.activityRef.get()

        // With no live Activity, containerView is left unchanged, but the observer is still
        // registered below.
        if (activity != null) {
            banner.containerView = FrameLayout(activity).apply {
                val contentView = activity.findViewById<FrameLayout>(android.R.id.content)
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.BOTTOM.or(Gravity.CENTER_HORIZONTAL)
                }
                layoutParams = params
                // The container starts GONE, so it takes no layout space.
                visibility = View.GONE
                // If the content view is null, the container is created and stored but never
                // attached.
                contentView?.addView(this)
            }
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(banner)
    }
}
