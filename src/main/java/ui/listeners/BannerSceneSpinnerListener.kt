/*
 * Writes the toString() of whichever spinner item is picked into FragmentTwo.bannerScene. Clearing
 * the selection does nothing, so the last scene stays in place.
 */
package ui.listeners

import android.view.View
import android.widget.AdapterView
import com.evlaLin.mediation.test.FragmentTwo

/**
 * Banner scene spinner: the chosen scene goes to FragmentTwo.bannerScene
 */
class BannerSceneSpinnerListener(private val fragment: FragmentTwo) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        fragment.bannerScene = parent.getItemAtPosition(position).toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}
}
