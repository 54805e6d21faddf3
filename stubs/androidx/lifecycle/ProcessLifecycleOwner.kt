// Stand-in for androidx.lifecycle-process ProcessLifecycleOwner (not the real library): the lifecycle of the
// whole app, made on first get(). It follows the app's activities (Application activity callbacks): STARTED
// while one is started, RESUMED while one is resumed, back to CREATED when none is started. Observers (for one
// DefaultLifecycleObserver) are brought up to the current state when added, then told of every step.
package androidx.lifecycle

import android.app.Activity
import android.app.ActivityThread
import android.app.Application
import android.os.Bundle

class ProcessLifecycleOwner private constructor() : LifecycleOwner {

    private val registry = AppLifecycle()

    override val lifecycle: Lifecycle
        get() = registry

    private var startedCount = 0
    private var resumedCount = 0

    private fun attach(application: Application?) {
        registry.moveTo(Lifecycle.State.CREATED)
        application?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedCount++
                if (!registry.currentState.isAtLeast(Lifecycle.State.STARTED)) registry.moveTo(Lifecycle.State.STARTED)
            }

            override fun onActivityResumed(activity: Activity) {
                resumedCount++
                registry.moveTo(Lifecycle.State.RESUMED)
            }

            override fun onActivityPaused(activity: Activity) {
                resumedCount = maxOf(0, resumedCount - 1)
                if (resumedCount == 0 && registry.currentState == Lifecycle.State.RESUMED) registry.moveTo(Lifecycle.State.STARTED)
            }

            override fun onActivityStopped(activity: Activity) {
                startedCount = maxOf(0, startedCount - 1)
                if (startedCount == 0 && resumedCount == 0) registry.moveTo(Lifecycle.State.CREATED)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private inner class AppLifecycle : Lifecycle() {

        private val observers = LinkedHashMap<LifecycleObserver, Pair<LifecycleEventObserver, Array<State>>>()
        private var state = State.INITIALIZED

        override val currentState: State
            get() = state

        override fun addObserver(observer: LifecycleObserver) {
            if (observers.containsKey(observer)) return
            val entry = Pair(Lifecycling.lifecycleEventObserver(observer), arrayOf(State.INITIALIZED))
            observers[observer] = entry
            sync(entry)
        }

        override fun removeObserver(observer: LifecycleObserver) {
            observers.remove(observer)
        }

        fun moveTo(target: State) {
            state = target
            observers.values.toList().forEach { sync(it) }
        }

        // steps one observer from the state it was last told up or down to the lifecycle's state
        private fun sync(entry: Pair<LifecycleEventObserver, Array<State>>) {
            val (eventObserver, observed) = entry
            while (observed[0] != state) {
                val event = (if (observed[0] < state) Event.upFrom(observed[0]) else Event.downFrom(observed[0])) ?: return
                observed[0] = event.targetState
                eventObserver.onStateChanged(this@ProcessLifecycleOwner, event)
            }
        }
    }

    companion object {
        private val instance: ProcessLifecycleOwner by lazy {
            ProcessLifecycleOwner().also { it.attach(ActivityThread.currentApplication()) }
        }

        @JvmStatic
        fun get(): LifecycleOwner = instance
    }
}
