// Stand-in for the Material Components TabLayoutMediator (not the real library): attach() makes one tab per
// page of the ViewPager2's adapter, named by the configuration strategy, and keeps tab and page in step.
package com.google.android.material.tabs

import androidx.viewpager2.widget.ViewPager2

class TabLayoutMediator(
    private val tabLayout: TabLayout,
    private val viewPager: ViewPager2,
    private val tabConfigurationStrategy: TabConfigurationStrategy
) {

    fun interface TabConfigurationStrategy {
        fun onConfigureTab(tab: TabLayout.Tab, position: Int)
    }

    fun attach() {
        val count = viewPager.adapter?.getItemCount() ?: 0
        for (position in 0 until count) {
            val tab = tabLayout.newTab()
            tabConfigurationStrategy.onConfigureTab(tab, position)
            tabLayout.addTab(tab)
        }
        tabLayout.selectTab(tabLayout.getTabAt(viewPager.currentItem))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (viewPager.currentItem != tab.position) viewPager.currentItem = tab.position
            }
        })
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tabLayout.selectTab(tabLayout.getTabAt(position))
            }
        })
    }
}
