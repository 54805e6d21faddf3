// Stand-in for androidx.fragment FragmentActivity (not the real library): an android.app.Activity that tells
// the fragment adapters made for it when it resumes, pauses and is destroyed.
package androidx.fragment.app

import android.app.Activity
import androidx.viewpager2.adapter.FragmentStateAdapter

open class FragmentActivity : Activity() {

    val fragmentAdapters = ArrayList<FragmentStateAdapter>()

    var isActivityResumed = false
        private set

    override fun onResume() {
        super.onResume()
        isActivityResumed = true
        fragmentAdapters.forEach { it.onHostResumed() }
    }

    override fun onPause() {
        isActivityResumed = false
        fragmentAdapters.forEach { it.onHostPaused() }
        super.onPause()
    }

    override fun onDestroy() {
        fragmentAdapters.forEach { it.onHostDestroyed() }
        fragmentAdapters.clear()
        super.onDestroy()
    }
}
