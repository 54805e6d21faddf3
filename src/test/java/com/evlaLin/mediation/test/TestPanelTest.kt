/*
 * Drives the debug panel the way a tester would. showTestPanel must ask the game's activity to
 * start TestPanelActivity, and the test builds that activity itself from the recorded intent
 * before clicking its tabs and controls. Checks are made on the SDK's public state, the listener's
 * calls, the panel's views, or the dialog that a purchase opens. Main-looper time is advanced by
 * hand, while work on other threads is awaited in real time.
 */
package com.evlaLin.mediation.test

import android.app.Activity
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.analytics.VibratorHelper
import app.billing.PurchaseReporter
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.RecordingListener
import com.evlaLin.mediation.sdk.enums.AdBanType
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.SdkInitState
import dialog.LoadingDialog
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import sdk.core.SdkManager

// Issue 11: the debug test panel, opened by EvlaLinSdk.showTestPanel over the game's activity and driven by its controls.
@RunWith(RobolectricTestRunner::class)
class TestPanelTest {
    /**
     * JUnit makes a new test instance for each test method, so each test starts with its own empty
     * listener.
     */
    private val listener = RecordingListener()
    private lateinit var game: Activity

    @Before
    fun startSdk() {
        // Cleared first so the billing stub offers exactly one product, the one the purchase test
        // expects to find selected.
        BillingClient.products.clear()
        BillingClient.products += ProductDetails("example.coins.100", BillingClient.ProductType.INAPP, "Coins", ProductDetails.OneTimePurchaseOfferDetails(990_000, "USD"))
        // Emptied so the purchase test's wait sees this run's product fetch rather than an earlier
        // test's.
        PurchaseReporter.productInfos.clear()
        EvlaLinSdk.init(RuntimeEnvironment.getApplication())
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        EvlaLinSdk.registerSdkListener(game, listener)
    }

    /**
     * With the default of 0 ms, only tasks already due run; a larger value also moves the looper's
     * fake clock forward.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun openPanel(): ActivityController<TestPanelActivity> {
        EvlaLinSdk.showTestPanel()
        // Under Robolectric, starting an activity only records the intent on the starter's shadow,
        // so the test checks the intent's target and builds the panel from it.
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(TestPanelActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(TestPanelActivity::class.java, intent).setup()
    }

    /**
     * Unlike the shared waitFor, each round here moves fake time 100 ms ahead, so delayed
     * main-thread posts such as the panel's repeated refresh also fire. The deadline is also
     * longer, at 20 s.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!what() && System.currentTimeMillis() < end) {
            idle(100)
            Thread.sleep(20)
        }
        assertTrue(what())
    }

    private fun TestPanelActivity.tab(position: Int) {
        // The tab is chosen by clicking its view; idling lets the page change run before
        // currentItem is checked.
        tabLayout.getChildAt(position).performClick()
        idle()
        assertEquals(position, viewPager.currentItem)
    }

    @Test
    fun showTestPanelOpensThePanelFullScreenWithThreeTabs() {
        val controller = openPanel()
        val panel = controller.get()
        assertTrue(panel.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        // While it is open, the panel is the SDK's cached context; after the destroy below, that
        // reference must be empty.
        assertSame(panel, SdkManager.cachedContextRef.get())
        assertEquals(3, panel.tabLayout.childCount)
        // tab 1: the SDK and app facts
        assertEquals("1.0.0", panel.viewPager.findViewById<TextView>(R.id.tv_sdk_version).text.toString())
        assertEquals("example-sdk-app-id", panel.viewPager.findViewById<TextView>(R.id.tv_platform_id).text.toString())
        panel.tab(2)
        assertTrue(panel.tabLayout.getChildAt(2).isSelected)
        assertFalse(panel.tabLayout.getChildAt(0).isSelected)
        // Tab one's views must be gone from the pager once another tab is showing.
        assertNull(panel.viewPager.findViewById(R.id.tv_sdk_version))
        assertTrue(panel.viewPager.findViewById<View>(R.id.tv_billing_need).isShown)
        panel.tab(1)
        assertTrue(panel.viewPager.findViewById<View>(R.id.tv_rv_show).isShown)
        controller.pause().stop().destroy()
        assertNull(SdkManager.cachedContextRef.get())
    }

    @Test
    fun tabOneFixesAndRecoversTheAdjustAttribution() {
        val panel = openPanel().get()
        val creative = panel.viewPager.findViewById<EditText>(R.id.et_adjust_creative)
        // The spaces around the text check that the field is trimmed before it is stored.
        creative.setText(" creative_x ")
        panel.viewPager.findViewById<View>(R.id.bt_fix_adjust_info).performClick()
        assertEquals("creative_x", EvlaLinSdk.getCreative())
        panel.viewPager.findViewById<View>(R.id.bt_recovery_adjust_info).performClick()
        assertEquals("", EvlaLinSdk.getCreative())
        assertEquals("", creative.text.toString())
    }

    @Test
    fun tabTwoShowsTheTypedSceneFollowsTheAdsAndPutsBannersOnThePanel() {
        val panel = openPanel().get()
        panel.tab(1)
        // The scene is typed with spaces and is expected back trimmed, as level_end.
        panel.viewPager.findViewById<EditText>(R.id.et_rv_scene).setText(" level_end ")
        panel.viewPager.findViewById<View>(R.id.tv_rv_show).performClick()
        // before the ad network has started (it waits up to 10 s for the backend's strategies)
        assertEquals(listOf("onRewardVideoShowFail:level_end,${AdErrorCode.CODE_SHOW_FAILED_AD_SDK_NOT_INIT}"), listener.calls.filter { it.startsWith("onRewardVideo") })
        val status = panel.viewPager.findViewById<TextView>(R.id.tv_ad_sdk_statu)
        assertEquals(SdkInitState.NONE.name, status.text.toString())
        // refreshed while the tab shows
        waitFor { status.text.toString() == SdkInitState.SUCCESS.name }
        waitFor { panel.viewPager.findViewById<TextView>(R.id.tv_ad_rv_pos1).text.toString() == "example-reward-unit" }
        // the banner scene spinner's first item, shown in the panel (SdkManager.cachedContextRef), not in the game
        val gameViews = game.findViewById<ViewGroup>(android.R.id.content).childCount
        panel.viewPager.findViewById<View>(R.id.tv_ad_banner_show).performClick()
        waitFor { listener.named("onBannerShow").isNotEmpty() }
        assertEquals(listOf("onBannerShow:home"), listener.named("onBannerShow"))
        // After the banner is shown, the panel's content must hold two children and the game's
        // content one fewer than before the click.
        assertEquals(2, panel.findViewById<ViewGroup>(android.R.id.content).childCount)
        assertEquals(gameViews - 1, game.findViewById<ViewGroup>(android.R.id.content).childCount)
    }

    @Test
    fun removeAdsCheckboxRemovesItsAdType() {
        val panel = openPanel().get()
        panel.tab(1)
        val rewarded = panel.viewPager.findViewById<CheckBox>(R.id.cb_reward)
        // The reward box starts unchecked. Checking it must ban rewarded ads only, and unchecking
        // it must lift the ban.
        assertFalse(rewarded.isChecked)
        rewarded.performClick()
        assertTrue(EvlaLinSdk.isRemoveAd(AdBanType.REWARD))
        assertFalse(EvlaLinSdk.isRemoveAd(AdBanType.INSERT))
        rewarded.performClick()
        assertFalse(EvlaLinSdk.isRemoveAd(AdBanType.REWARD))
        val all = panel.viewPager.findViewById<CheckBox>(R.id.cb_all)
        // Checking the all box must ban ALL and tick the single-type boxes, shown here by the
        // native box. Unchecking it must lift the native ban too.
        all.performClick()
        assertTrue(EvlaLinSdk.isRemoveAd(AdBanType.ALL))
        assertTrue(panel.viewPager.findViewById<CheckBox>(R.id.cb_native).isChecked)
        all.performClick()
        assertFalse(EvlaLinSdk.isRemoveAd(AdBanType.NATIVE))
    }

    @Test
    fun numberFieldsHoldingNoNumberAreIgnored() {
        val panel = openPanel().get()
        panel.tab(1)
        val levelId = panel.viewPager.findViewById<EditText>(R.id.et_level_id)
        // An empty field and a word are not numbers; the test fails if either click throws.
        for (text in listOf("", "two")) {
            levelId.setText(text)
            panel.viewPager.findViewById<View>(R.id.tv_lv_start).performClick()
        }
        panel.tab(2)
        val vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator::class.java)
        // The helper is pointed at Robolectric's vibrator so its shadow can report whether
        // anything vibrated.
        VibratorHelper.vibrator = vibrator
        // Each vibration gets one bad field: 1.5 as the short time, and an empty item in the long
        // pattern. The test expects neither to vibrate.
        panel.viewPager.findViewById<EditText>(R.id.et_vibrate_short_time).setText("1.5")
        panel.viewPager.findViewById<EditText>(R.id.et_vibrate_short_amplitude).setText("100")
        panel.viewPager.findViewById<View>(R.id.bt_vibrate_short).performClick()
        panel.viewPager.findViewById<EditText>(R.id.et_vibrate_long_pattern).setText("0,,100")
        panel.viewPager.findViewById<EditText>(R.id.et_vibrate_long_amplitudes).setText("0,255")
        panel.viewPager.findViewById<EditText>(R.id.et_vibrate_long_isRepeat).setText("-1")
        panel.viewPager.findViewById<View>(R.id.bt_vibrate_long).performClick()
        assertFalse(shadowOf(vibrator).isVibrating)
    }

    @Test
    fun productBuyButtonBuysTheChosenProductOnThePanel() {
        // Waits for the product fetch so the product spinner is filled when the panel opens.
        waitFor { PurchaseReporter.productInfos.isNotEmpty() }
        val panel = openPanel().get()
        panel.tab(2)
        assertEquals("example.coins.100", panel.viewPager.findViewById<Spinner>(R.id.sp_consume_product).selectedItem)
        panel.viewPager.findViewById<View>(R.id.tv_consume_purchase).performClick()
        assertEquals("example.coins.100", PurchaseReporter.lastProductId)
        val dialog = ShadowDialog.getLatestDialog()
        // The buy must show the SDK's loading dialog over the panel, and the dialog's context must
        // wrap the panel rather than the game.
        assertTrue(dialog is LoadingDialog && dialog.isShowing)
        assertSame(panel, (dialog.context as android.content.ContextWrapper).baseContext)
        // Closes the loading dialog that the purchase left open.
        SdkManager.dismissLoadingDialog()
    }
}
