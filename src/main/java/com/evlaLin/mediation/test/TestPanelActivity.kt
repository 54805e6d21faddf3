/*
 * Hosts the test panel by hiding the system bars, storing itself in SdkManager.cachedContextRef
 * and showing FragmentOne, FragmentTwo and FragmentThree in a swipeable ViewPager2 with matching
 * tabs. onDestroy hides banner and native ads and clears the cached reference before calling the
 * superclass.
 */
package com.evlaLin.mediation.test

import strings.StringDecryptor
import app.analytics.DebugLog
import sdk.core.AdShowManager
import sdk.core.SdkManager
import ui.listeners.PanelPagerAdapter
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.evlaLin.mediation.R
import java.lang.ref.SoftReference

class TestPanelActivity : AppCompatActivity() {

    lateinit var viewPager: ViewPager2
    lateinit var tabLayout: TabLayout

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wsdk_activity_test_panel)

        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // The bars stay hidden, and a swipe brings them back only for a short time.
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())

        // A SoftReference lets the collector reclaim the activity under memory pressure, so
        // readers must handle a null result.
        SdkManager.cachedContextRef = SoftReference(this)

        viewPager = findViewById(R.id.viewPager)
        tabLayout = findViewById(R.id.tabLayout)

        // The list order fixes the tab positions: 0, 1 and 2.
        val fragments = listOf<Fragment>(FragmentOne(), FragmentTwo(), FragmentThree())
        viewPager.adapter = PanelPagerAdapter(this, fragments)

        viewPager.isUserInputEnabled = true

        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = when (position) {
                0 -> StringDecryptor.decrypt("", "")
                1 -> StringDecryptor.decrypt("", "")
                2 -> StringDecryptor.decrypt("", "")
                else -> StringDecryptor.decrypt("", "") + (position + 1)
            }
        }.attach()
    }

    public override fun onResume() {
        super.onResume()
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // This repeats the onCreate setup so the bars are hidden again each time the activity
        // returns to the foreground.
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    public override fun onDestroy() {
        AdShowManager.hideBanner("")
        AdShowManager.hideAllNative()
        // Once this is cleared, FragmentThree's purchase buttons find no activity and do nothing.
        SdkManager.cachedContextRef.clear()

        DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
        super.onDestroy()
    }
}
