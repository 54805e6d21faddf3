package listeners

import com.evlaLin.mediation.test.FragmentTwo
import kotlinx.coroutines.delay

/**
 * Keeps FragmentTwo's ad status (mediation, init state, loaded slots) current while the tab shows:
 * the fragment starts this in its refresh job and cancels the job when the tab goes.
 */
suspend fun refreshViews(fragment: FragmentTwo) {
    while (true) {
        delay(1000L)
        fragment.view?.let { fragment.bindAdStatus(it) }
    }
}
