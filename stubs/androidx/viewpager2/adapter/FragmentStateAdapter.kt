// Stand-in for androidx.viewpager2 FragmentStateAdapter (not the real library): makes each page's Fragment once
// (createFragment), gives its view to the ViewPager2, and keeps only the page shown resumed while the activity is.
package androidx.viewpager2.adapter

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

abstract class FragmentStateAdapter(private val fragmentActivity: FragmentActivity) {

    private val fragments = HashMap<Int, Fragment>()
    private var shown: Fragment? = null

    init {
        fragmentActivity.fragmentAdapters.add(this)
    }

    abstract fun createFragment(position: Int): Fragment

    abstract fun getItemCount(): Int

    fun showPage(position: Int, container: ViewGroup): View? {
        val fragment = fragments.getOrPut(position) { createFragment(position) }
        if (shown !== fragment) shown?.performPause()
        shown = fragment
        val view = fragment.performCreateView(fragmentActivity, container)
        if (fragmentActivity.isActivityResumed) fragment.performResume()
        return view
    }

    fun onHostResumed() {
        shown?.performResume()
    }

    fun onHostPaused() {
        shown?.performPause()
    }

    fun onHostDestroyed() {
        fragments.values.forEach { it.performDestroyView() }
        shown = null
    }
}
