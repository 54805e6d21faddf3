/*
 * Registers a native ad loader to receive process-wide lifecycle events from
 * ProcessLifecycleOwner.
 */
package ads.levelplay

import androidx.lifecycle.ProcessLifecycleOwner

fun addLifecycleObserver(observer: NativeAdLoader) {
    ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
}
