/*
 * Subscribes a NativeAdBanner to process lifecycle events once register is called.
 */
package ads

import androidx.lifecycle.ProcessLifecycleOwner

class LifecycleObserverRegistrar(
    private val holder: NativeAdBanner
) {
    fun register() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(holder)
    }
}
