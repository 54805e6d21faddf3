// Stand-in for the Material Components TabLayout (not the real library): a horizontal LinearLayout of tabs,
// each a TextView showing its text; clicking a tab selects it and tells the tab-selected listeners.
package com.google.android.material.tabs

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * This stub extends LinearLayout, whereas the real TabLayout is a HorizontalScrollView, so here
 * tabs share the width equally and never scroll.
 */
class TabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Only onTabSelected exists here; the real listener also has onTabUnselected and
     * onTabReselected.
     */
    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab)
    }

    inner class Tab internal constructor() {
        internal val view = TextView(context).apply {
            gravity = Gravity.CENTER
            val padding = (12 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
        }

        var text: CharSequence?
            get() = view.text
            set(value) {
                view.text = value
            }

        val position: Int
            get() = tabs.indexOf(this)

        fun select() {
            selectTab(this)
        }
    }

    private val tabs = ArrayList<Tab>()
    private val listeners = ArrayList<OnTabSelectedListener>()
    private var selectedTab: Tab? = null

    init {
        orientation = HORIZONTAL
    }

    fun newTab(): Tab = Tab()

    fun addTab(tab: Tab) {
        tabs.add(tab)
        tab.view.setOnClickListener { tab.select() }
        addView(tab.view, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        if (selectedTab == null) selectTab(tab)
    }

    fun getTabAt(index: Int): Tab? = tabs.getOrNull(index)

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        listeners.add(listener)
    }

    fun selectTab(tab: Tab?) {
        if (tab == null || tab === selectedTab) return
        selectedTab?.view?.apply {
            isSelected = false
            setTypeface(null, Typeface.NORMAL)
        }
        selectedTab = tab
        tab.view.isSelected = true
        tab.view.setTypeface(null, Typeface.BOLD)
        listeners.forEach { it.onTabSelected(tab) }
    }
}
