/*
 * Writes the toString() of the picked item into FragmentThree.selectedProductId. When this
 * listener is attached to several spinners, the spinner that fired last decides the product, and
 * clearing a selection keeps the old one.
 */
package ui.listeners

import android.view.View
import android.widget.AdapterView
import com.evlaLin.mediation.test.FragmentThree

/**
 * Product spinners (consumable, non-consumable, subscription): the chosen product goes to FragmentThree.selectedProductId
 */
class ProductSpinnerListener(private val fragment: FragmentThree) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        fragment.selectedProductId = parent.getItemAtPosition(position).toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}
}
