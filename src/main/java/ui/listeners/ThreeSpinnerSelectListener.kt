package ui.listeners

import android.view.View
import android.widget.AdapterView
import com.evlaLin.mediation.test.FragmentThree

/**
 * Consumable product spinner: the chosen product goes to FragmentThree.selectedProductId
 */
class ThreeSpinnerSelectListener(private val fragment: FragmentThree) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        fragment.selectedProductId = parent.getItemAtPosition(position).toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}
}
