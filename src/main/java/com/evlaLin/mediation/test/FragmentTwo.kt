/*
 * Test screen that shows ad mediation status and per-slot load results, and lets the user show or
 * hide each ad format, toggle per-format ad blocking and report level events. onViewCreated wires
 * everything in a fixed order: status labels and show buttons, blocking check boxes, four scene
 * spinners, level buttons, then a main-thread coroutine that runs refreshViews with this fragment.
 * The four scene fields are shared between the spinner listeners, which are handed this fragment,
 * and the show buttons, which read the fields when clicked. refreshJob holds the refresh
 * coroutine. Every launch cancels the previous job first, and onPause and onDestroyView cancel it,
 * so this field tracks at most one running refresh.
 */
package com.evlaLin.mediation.test

import StringDecoder.StringDecryptor

import sdk.core.AdTypeConstants
import sdk.core.AdManager
import sdk.core.AdShowManager

import peldero.AdLoader

import ack.AdStrategyManager

import app.analytics.DebugLog

import ui.listeners.InterSceneSpinnerListener
import ui.listeners.BannerSceneSpinnerListener
import ui.listeners.SplashSceneSpinnerListener
import ui.listeners.NativeSceneSpinnerListener
import listeners.refreshViews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.AdConfigBean
import com.evlaLin.mediation.sdk.enums.AdBanType
import com.evlaLin.mediation.sdk.enums.BannerPosition
import com.evlaLin.mediation.sdk.enums.NativePosition

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FragmentTwo : Fragment() {

    // 保存 rootView
    private var rootView: View? = null
    /**
     * Handle to the refresh coroutine. It is nulled after cancelling in onPause and onDestroyView,
     * so a null value means no refresh was started since the last stop.
     */
    private var refreshJob: Job? = null
    /**
     * The four scene values start as decrypted constants and are public vars. The show buttons
     * read them through the fragment at click time, so a change made through the fragment applies
     * on the next click without rebinding.
     */
    var interScene = StringDecryptor.decrypt("", "")
    var opnScene = StringDecryptor.decrypt("", "")
    var bannerScene = StringDecryptor.decrypt("", "")
    var nativeScene = StringDecryptor.decrypt("", "")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself. Attaching here as well would add it twice.
        rootView = inflater.inflate(R.layout.wsdk_fragment_two, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Labels are filled from the SDK state at this moment. The call also sets the show and
        // debug click listeners, so it must run for those buttons to work.
        bindAdStatus(view)
        bindAdSwitches(view)
        // Spinner adapters need a Context. If the fragment has none, the four spinners get no
        // adapter or listener, while the other bindings still run.
        val ctx = context
        if (ctx != null) {
            // Each run block scopes its own spinner and adapter names so the four blocks can reuse
            // them. The adapter lists a string-array resource using the platform's simple item and
            // dropdown layouts, and the listener receives this fragment.
            run {
                //插屏场景
                val spinner = view.findViewById<Spinner>(R.id.sp_inter_scene)
                val adapter = ArrayAdapter.createFromResource(ctx, R.array.spinner_inter_scene, android.R.layout.simple_spinner_item)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinner.adapter = adapter
                spinner.onItemSelectedListener = InterSceneSpinnerListener(this)
            }
            run {
                //banner场景
                val spinner = view.findViewById<Spinner>(R.id.sp_banner_scene)
                val adapter = ArrayAdapter.createFromResource(ctx, R.array.spinner_banner_scene, android.R.layout.simple_spinner_item)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinner.adapter = adapter
                spinner.onItemSelectedListener = BannerSceneSpinnerListener(this)
            }
            run {
                //开屏场景
                val spinner = view.findViewById<Spinner>(R.id.sp_splash_scene)
                val adapter = ArrayAdapter.createFromResource(ctx, R.array.spinner_splash_scene, android.R.layout.simple_spinner_item)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinner.adapter = adapter
                spinner.onItemSelectedListener = SplashSceneSpinnerListener(this)
            }
            run {
                //Native 场景
                val spinner = view.findViewById<Spinner>(R.id.sp_native_scene)
                val adapter = ArrayAdapter.createFromResource(ctx, R.array.spinner_native_scene, android.R.layout.simple_spinner_item)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinner.adapter = adapter
                spinner.onItemSelectedListener = NativeSceneSpinnerListener(this)
            }
        }
        bindLevelButtons(view)

        // 【关键】onViewCreated 是在主线程同步调用，直接启动协程即可
        refreshJob?.cancel() // 防止重复
        // The scope is created fresh here and is not tied to the fragment lifecycle. It is stopped
        // only through refreshJob in onResume, onPause and onDestroyView, so removing those
        // cancels would leave it running after the view is gone.
        refreshJob = CoroutineScope(Dispatchers.Main).launch {
            refreshViews(this@FragmentTwo)
        }

    }

    /**
     * Compares the group name with two decrypted constants. A name matching neither, including an
     * unexpected group, falls through to the IS debugger.
     */
    private fun showMediationDebugger(mediation: String, v: View) {
        if (mediation == StringDecryptor.decrypt("", "")) {
            EvlaLinSdk.showMaxMediationDebugger()
        }else if (mediation == StringDecryptor.decrypt("", "")){
            EvlaLinSdk.showAdmobMediationDebugger()
        }else{
            EvlaLinSdk.showISMediationDebugger()
        }
    }

    /**
     * Fills the SDK name, init state, debug button label and every displayed slot label, then
     * binds the show and hide buttons for all five formats.
     */
    fun bindAdStatus(view: View) {
        // Without a context it returns before any label or click listener is set, so the show,
        // hide and debug buttons do nothing.
        if (context == null) return
        // The group name is read once and captured by the debug click listener, so the debugger
        // opened is the one chosen at bind time, even if the group changes later.
        val mediation = AdStrategyManager.getAbGroup()

        view.findViewById<TextView>(R.id.tv_ad_sdk).text = mediation
        view.findViewById<TextView>(R.id.tv_ad_sdk_statu).text = AdShowManager.initState.name
        // The debug button's label is picked by the same three-way comparison that
        // showMediationDebugger uses, so the label matches the debugger the button opens.
        if (mediation == StringDecryptor.decrypt("", "")){
            view.findViewById<TextView>(R.id.tv_ad_debug).text = StringDecryptor.decrypt("", "")
        }else if (mediation == StringDecryptor.decrypt("", "")) {
            view.findViewById<TextView>(R.id.tv_ad_debug).text = StringDecryptor.decrypt("", "")
        }else{
            view.findViewById<TextView>(R.id.tv_ad_debug).text = StringDecryptor.decrypt("", "")
        }
        // tv_ad_debug is looked up as a TextView above and as a Button here. Both calls return the
        // same view, since Button is a TextView subclass.
        view.findViewById<Button>(R.id.tv_ad_debug).setOnClickListener { v ->
            showMediationDebugger(mediation, v)
        }
        // 检查所有广告位
        for (entry in AdManager.pendingAds.entries) {
            // Each entry maps an ad type key to its slots. Keys matching none of the five types
            // are skipped. Only the first two slots of a type are shown: index 0 fills the pos1
            // views and index 1 fills pos2. With three reward slots, the third raises index to 2,
            // matches no branch and appears nowhere.
            val adType = entry.key
            val slots = entry.value
            // 激励
            if (adType == AdTypeConstants.REWARD.key) {
                var index = 0
                for (slot in slots) {
                    val config: AdConfigBean = slot.config
                    val loader: AdLoader? = slot.loader
                    // price is null when the slot has no loader. String concatenation then renders
                    // it as the text null inside the label.
                    val price = loader?.price
                    val networkName = slot.networkName
                    when (index) {
                        0 -> {
                            // A loaded slot shows a decrypted prefix, the network name, a
                            // decrypted separator and the price, closed with ")". Otherwise it
                            // shows a decrypted prefix and slot.errorMessage with the same closing
                            // bracket.
                            view.findViewById<TextView>(R.id.tv_ad_rv_pos1).text = config.adPosition
                            view.findViewById<TextView>(R.id.tv_ad_rv_pos1_desc).text =
                                if (slot.isLoaded()) StringDecryptor.decrypt("", "") + networkName + StringDecryptor.decrypt("", "") + price + ")" else StringBuilder().append(StringDecryptor.decrypt("", "")).append(slot.errorMessage).append(')').toString()
                        }

                        1 -> {
                            view.findViewById<TextView>(R.id.tv_ad_rv_pos2).text = config.adPosition
                            view.findViewById<TextView>(R.id.tv_ad_rv_pos2_desc).text =
                                if (slot.isLoaded()) StringDecryptor.decrypt("", "") + networkName + StringDecryptor.decrypt("", "") + price + ")" else StringBuilder().append(StringDecryptor.decrypt("", "")).append(slot.errorMessage).append(')').toString()
                        }
                    }
                    index++
                }
            } else if (adType == AdTypeConstants.INTERSTITIAL.key) { // 插屏
                // Same two-slot pattern as the reward branch, with only the view ids different. A
                // change to the label format has to be repeated in all five branches.
                var index = 0
                for (slot in slots) {
                    val config: AdConfigBean = slot.config
                    val loader: AdLoader? = slot.loader
                    val price = loader?.price
                    val networkName = slot.networkName
                    when (index) {
                        0 -> {
                            view.findViewById<TextView>(R.id.tv_ad_inter_pos1).text = config.adPosition
                            view.findViewById<TextView>(R.id.tv_ad_inter_pos1_desc).text =
                                if (slot.isLoaded()) StringDecryptor.decrypt("", "") + networkName + StringDecryptor.decrypt("", "") + price + ")" else StringBuilder().append(StringDecryptor.decrypt("", "")).append(slot.errorMessage).append(')').toString()
                        }

                        1 -> {
                            view.findViewById<TextView>(R.id.tv_ad_inter_pos2).text = config.adPosition
                            view.findViewById<TextView>(R.id.tv_ad_inter_pos2_desc).text =
                                if (slot.isLoaded()) StringDecryptor.decrypt("", "") + networkName + StringDecryptor.decrypt("", "") + price + ")" else StringBuilder().append(StringDecryptor.decrypt("", "")).append(slot.errorMessage).append(')').toString()
                        }
                    }
                    index++
                }
            } else if (adType == AdTypeConstants.SPLASH.key) { // 开屏
                var index = 0
                for (slot in slots) {
                    val config: AdConfigBean = slot.config
                    val loader: AdLoader? = slot.loader
                    val price = loader?.price
                    val networkName = slot.networkName
                    when (index) {
                        0 -> {
                            view.findViewById<TextView>(R.id.tv_ad_splash_pos1).text = config.adPosition
                            view.findViewById<TextView>(R.id.tv_ad_splash_pos1_desc).text =
                                if (slot.isLoaded()) StringDecryptor.decrypt("", "") + networkName + StringDecryptor.decrypt("", "") + price + ")" else StringBuilder().append(StringDecryptor.decrypt("", "")).append(slot.errorMessage).append(')').toString()
                        }

                        1 -> {
                            view.findViewById<TextView>(R.id.tv_ad_splash_pos2).text = config.adPosition
                            view.findViewById<TextView>(R.id.tv_ad_splash_pos2_desc).text =
                                if (slot.isLoaded()) StringDecryptor.decrypt("", "") + networkName + StringDecryptor.decrypt("", "") + price + ")" else StringBuilder().append(StringDecryptor.decrypt("", "")).append(slot.errorMessage).append(')').toString()
                        }
                    }
                    index++
                }
            } else if (adType == AdTypeConstants.NATIVE.key) { // Native
                var index = 0
                for (slot in slots) {
                    val config: AdConfigBean = slot.config
                    val loader: AdLoader? = slot.loader
                    val price = loader?.price
                    val networkName = slot.networkName
                    when (index) {
                        0 -> {
                            view.findViewById<TextView>(R.id.tv_ad_native_pos1).text = config.adPosition
                            view.findViewById<TextView>(R.id.tv_ad_native_pos1_desc).text =
                                if (slot.isLoaded()) StringDecryptor.decrypt("", "") + networkName + StringDecryptor.decrypt("", "") + price + ")" else StringBuilder().append(StringDecryptor.decrypt("", "")).append(slot.errorMessage).append(')').toString()
                        }

                        1 -> {
                            view.findViewById<TextView>(R.id.tv_ad_native_pos2).text = config.adPosition
                            view.findViewById<TextView>(R.id.tv_ad_native_pos2_desc).text =
                                if (slot.isLoaded()) StringDecryptor.decrypt("", "") + networkName + StringDecryptor.decrypt("", "") + price + ")" else StringBuilder().append(StringDecryptor.decrypt("", "")).append(slot.errorMessage).append(')').toString()
                        }
                    }
                    index++
                }
            } else if (adType == AdTypeConstants.BANNER.key) { // banner
                var index = 0
                for (slot in slots) {
                    val config: AdConfigBean = slot.config
                    val loader: AdLoader? = slot.loader
                    val price = loader?.price
                    val networkName = slot.networkName
                    when (index) {
                        0 -> {
                            view.findViewById<TextView>(R.id.tv_ad_banner_pos1).text = config.adPosition
                            view.findViewById<TextView>(R.id.tv_ad_banner_pos1_desc).text =
                                if (slot.isLoaded()) StringDecryptor.decrypt("", "") + networkName + StringDecryptor.decrypt("", "") + price + ")" else StringBuilder().append(StringDecryptor.decrypt("", "")).append(slot.errorMessage).append(')').toString()
                        }

                        1 -> {
                            view.findViewById<TextView>(R.id.tv_ad_banner_pos2).text = config.adPosition
                            view.findViewById<TextView>(R.id.tv_ad_banner_pos2_desc).text =
                                if (slot.isLoaded()) StringDecryptor.decrypt("", "") + networkName + StringDecryptor.decrypt("", "") + price + ")" else StringBuilder().append(StringDecryptor.decrypt("", "")).append(slot.errorMessage).append(')').toString()
                        }
                    }
                    index++
                }
            }
        }

        // The reward scene comes from et_rv_scene, trimmed and read at each click. The other show
        // buttons use the scene fields instead.
        view.findViewById<Button>(R.id.tv_rv_show).setOnClickListener { v ->
            val scene = view.findViewById<EditText>(R.id.et_rv_scene).text.trim().toString()
            EvlaLinSdk.showRewardAd(scene)
        }
        view.findViewById<Button>(R.id.tv_inter_show).setOnClickListener { v ->
            EvlaLinSdk.showInterAd(this.interScene)
        }
        // Splash is shown through AdShowManager directly rather than EvlaLinSdk, passing false as
        // the second argument.
        view.findViewById<Button>(R.id.tv_ad_splash_show).setOnClickListener { v ->
            AdShowManager.showSplash(opnScene,false)
        }
        // The banner is anchored at the bottom. The remove button passes the current bannerScene,
        // so changing the scene between show and remove sends a different scene to hideBannerAd.
        view.findViewById<Button>(R.id.tv_ad_banner_show).setOnClickListener { v ->
            EvlaLinSdk.showBannerAd(this.bannerScene, BannerPosition.Bottom,false)
        }
        view.findViewById<Button>(R.id.tv_ad_banner_remove).setOnClickListener { v ->
            EvlaLinSdk.hideBannerAd(this.bannerScene)
        }
        // Native follows the same show and remove pairing as the banner, keyed by nativeScene and
        // anchored at NativePosition.Bottom.
        view.findViewById<Button>(R.id.tv_ad_native_show).setOnClickListener { v ->
            EvlaLinSdk.showNative(this.nativeScene,NativePosition.Bottom)
        }
        view.findViewById<Button>(R.id.tv_ad_native_remove).setOnClickListener { v ->
            EvlaLinSdk.hideNative(this.nativeScene)
        }
    }

    override fun onDestroyView() {
        // Cancelled before the view is released, because refreshViews is given this fragment,
        // whose view is being destroyed.
        refreshJob?.cancel()
        refreshJob = null
        super.onDestroyView()
    }

    /**
     * Restarts the refresh that onPause stopped. On first display it also cancels and replaces the
     * job launched in onViewCreated, so only one refresh is tracked.
     */
    override fun onResume() {
        super.onResume()
        refreshJob?.cancel()
        // Launched on Dispatchers.Main, so refreshViews starts on the main thread, where view
        // updates are allowed.
        refreshJob = CoroutineScope(Dispatchers.Main).launch {
            refreshViews(this@FragmentTwo)
        }
        DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
    }

    override fun onPause() {
        super.onPause()
        // Refresh stops whenever the fragment is not in the foreground. onResume starts a new one.
        refreshJob?.cancel()
        refreshJob = null
        DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
    }

    /**
     * 绑定“屏蔽广告”开关的事件监听器
     */
    private fun bindAdSwitches(view: View) {
        // The five flags are read from the SDK on every bind. The listeners below capture these
        // values, not the check boxes' later states.
        val isRv = EvlaLinSdk.isRemoveAd(AdBanType.REWARD)
        val isInter = EvlaLinSdk.isRemoveAd(AdBanType.INSERT)
        val isBanner = EvlaLinSdk.isRemoveAd(AdBanType.BANNER)
        val isSplash = EvlaLinSdk.isRemoveAd(AdBanType.SPLASH)
        val isNative = EvlaLinSdk.isRemoveAd(AdBanType.NATIVE)

        val switchAll = view.findViewById<CheckBox>(R.id.cb_all)
        val switchRv = view.findViewById<CheckBox>(R.id.cb_reward)
        val switchInter = view.findViewById<CheckBox>(R.id.cb_inter)
        val switchBanner = view.findViewById<CheckBox>(R.id.cb_banner)
        val switchSplash = view.findViewById<CheckBox>(R.id.cb_splash)
        val switchNative = view.findViewById<CheckBox>(R.id.cb_native)

        // isAll is true only when all five formats are blocked. For example, four blocked and
        // native not blocked gives false, so the All box is unchecked.
        val isAll = isRv && isInter && isBanner && isSplash && isNative
        // Listeners are cleared before setting isChecked, because setting isChecked fires the
        // change listener. Otherwise this programmatic update would call setRemoveAd and
        // bindAdSwitches again and recurse.
        listOf(switchAll, switchRv, switchInter, switchBanner, switchSplash, switchNative).forEach { it.setOnCheckedChangeListener(null) }
        switchAll.isChecked = isAll
        switchRv.isChecked = isRv
        switchInter.isChecked = isInter
        switchBanner.isChecked = isBanner
        switchSplash.isChecked = isSplash
        switchNative.isChecked = isNative

        // Each listener writes the negation of the flag captured at bind time, not the box's
        // isChecked argument, then rebinds so the boxes and captured flags reflect the SDK's new
        // state. For example, with isAll false, a click sends setRemoveAd(ALL, true), and the
        // rebind rereads all five flags.
        switchAll.setOnCheckedChangeListener { buttonView, isChecked ->
            EvlaLinSdk.setRemoveAd(AdBanType.ALL, !isAll)
            bindAdSwitches(view)
        }
        switchRv.setOnCheckedChangeListener { buttonView, isChecked ->
            EvlaLinSdk.setRemoveAd(AdBanType.REWARD, !isRv)
            bindAdSwitches(view)
        }
        switchInter.setOnCheckedChangeListener { buttonView, isChecked ->
            EvlaLinSdk.setRemoveAd(AdBanType.INSERT, !isInter)
            bindAdSwitches(view)
        }
        switchBanner.setOnCheckedChangeListener { buttonView, isChecked ->
            EvlaLinSdk.setRemoveAd(AdBanType.BANNER, !isBanner)
            bindAdSwitches(view)
        }
        switchSplash.setOnCheckedChangeListener { buttonView, isChecked ->
            EvlaLinSdk.setRemoveAd(AdBanType.SPLASH, !isSplash)
            bindAdSwitches(view)
        }
        switchNative.setOnCheckedChangeListener { buttonView, isChecked ->
            EvlaLinSdk.setRemoveAd(AdBanType.NATIVE, !isNative)
            bindAdSwitches(view)
        }
    }

    /**
     * 绑定所有“关卡”操作按钮的点击事件
     */
    private fun bindLevelButtons(view: View) {
        // All eight buttons share the et_level_id field and read it at click time, so the same
        // level id applies to whichever event is pressed.
        val btnStart = view.findViewById<Button>(R.id.tv_lv_start)
        val btnTips = view.findViewById<Button>(R.id.tv_lv_tips)
        val btnWin = view.findViewById<Button>(R.id.tv_lv_win)
        val btnLose = view.findViewById<Button>(R.id.tv_lv_lose)
        val btnSkip = view.findViewById<Button>(R.id.tv_lv_skip)
        val btnRetry = view.findViewById<Button>(R.id.tv_lv_retry)
        val btnExit = view.findViewById<Button>(R.id.tv_lv_exit)
        val btnTouch = view.findViewById<Button>(R.id.tv_lv_touch)

        // 关卡开始
        btnStart.setOnClickListener { v ->
            val id = view.findViewById<EditText>(R.id.et_level_id).text.trim().toString()
            // The trimmed text is parsed with toIntOrNull. Input such as "12 " gives 12, while
            // empty or non-numeric text gives null and returns from the listener without calling
            // the SDK. The third argument is always null.
            EvlaLinSdk.setUserScene(StringDecryptor.decrypt("", ""), id.toIntOrNull() ?: return@setOnClickListener,null)
        }
        // 关卡中，点击提示
        btnTips.setOnClickListener { v ->
            val id = view.findViewById<EditText>(R.id.et_level_id).text.trim().toString()
            EvlaLinSdk.setUserScene(StringDecryptor.decrypt("", ""), id.toIntOrNull() ?: return@setOnClickListener,null)
        }
        // 关卡成功
        btnWin.setOnClickListener { v ->
            val id = view.findViewById<EditText>(R.id.et_level_id).text.trim().toString()
            EvlaLinSdk.setUserScene(StringDecryptor.decrypt("", ""), id.toIntOrNull() ?: return@setOnClickListener,null)
        }
        // 关卡失败
        btnLose.setOnClickListener { v ->
            val id = view.findViewById<EditText>(R.id.et_level_id).text.trim().toString()
            EvlaLinSdk.setUserScene(StringDecryptor.decrypt("", ""), id.toIntOrNull() ?: return@setOnClickListener,null)
        }
        // 关卡中，点击跳过
        btnSkip.setOnClickListener { v ->
            val id = view.findViewById<EditText>(R.id.et_level_id).text.trim().toString()
            EvlaLinSdk.setUserScene(StringDecryptor.decrypt("", ""), id.toIntOrNull() ?: return@setOnClickListener,null)
        }
        // 关卡中，点击重试
        btnRetry.setOnClickListener { v ->
            val id = view.findViewById<EditText>(R.id.et_level_id).text.trim().toString()
            // Same pattern as the other level buttons. Only the decrypted scene key passed to
            // setUserScene differs from button to button.
            EvlaLinSdk.setUserScene(StringDecryptor.decrypt("", ""), id.toIntOrNull() ?: return@setOnClickListener,null)
        }
        // 点击退出
        btnExit.setOnClickListener { v ->
            val id = view.findViewById<EditText>(R.id.et_level_id).text.trim().toString()
            EvlaLinSdk.setUserScene(StringDecryptor.decrypt("", ""), id.toIntOrNull() ?: return@setOnClickListener,null)
        }
        // 关卡中，点击触屏
        btnTouch.setOnClickListener { v ->
            val id = view.findViewById<EditText>(R.id.et_level_id).text.trim().toString()
            // The touch event follows the same parse-or-skip rule, so an empty level id sends
            // nothing.
            EvlaLinSdk.setUserScene(StringDecryptor.decrypt("", ""), id.toIntOrNull() ?: return@setOnClickListener,null)
        }
    }
}
