// Stand-in for androidx.fragment Fragment (not the real library): a page object whose view is made by
// onCreateView / onViewCreated and that is resumed and paused by its host (FragmentStateAdapter), which
// follows the page shown by a ViewPager2 and the FragmentActivity's own resume / pause / destroy.
package androidx.fragment.app

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

open class Fragment {

    var activity: FragmentActivity? = null
        private set

    val context: Context?
        get() = activity

    var view: View? = null
        private set

    private var resumed = false

    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = null

    open fun onViewCreated(view: View, savedInstanceState: Bundle?) {}

    open fun onResume() {}

    open fun onPause() {}

    open fun onDestroyView() {}

    // host side: make the view once, then resume / pause / destroy it as the page and activity go
    fun performCreateView(host: FragmentActivity, container: ViewGroup): View? {
        if (view == null) {
            activity = host
            view = onCreateView(host.layoutInflater, container, null)?.also { onViewCreated(it, null) }
        }
        return view
    }

    fun performResume() {
        if (view != null && !resumed) {
            resumed = true
            onResume()
        }
    }

    fun performPause() {
        if (resumed) {
            resumed = false
            onPause()
        }
    }

    fun performDestroyView() {
        performPause()
        if (view != null) {
            onDestroyView()
            view = null
        }
    }
}
