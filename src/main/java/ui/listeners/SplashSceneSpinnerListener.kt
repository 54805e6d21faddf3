/*
 * Writes the toString() of whichever spinner item is picked into FragmentTwo.opnScene. Clearing
 * the selection does nothing, so the last scene stays in place.
 */
package ui.listeners

import android.view.View
import android.widget.AdapterView
import com.evlaLin.mediation.test.FragmentTwo

/**
 * Splash scene spinner: the chosen scene goes to FragmentTwo.opnScene
 */
class SplashSceneSpinnerListener(private val fragment: FragmentTwo) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        fragment.opnScene = parent.getItemAtPosition(position).toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}
}
