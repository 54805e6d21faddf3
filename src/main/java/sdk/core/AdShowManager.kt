/*
 * Keeps the shared state for showing ads. It maps three mediation names to their loader sets and
 * rebuilds the per-type placement lists from the current config on each read. It also tracks init
 * state, the show lock and per-scene visibility of banners and natives. The show methods go
 * through AdManager.showAd, which hands a slot or null to a callback, and each path turns null
 * into a not-ready failure for the game. Hiding a banner or native finds the slot whose loader
 * adUnitId equals the scene, calls loadAd(scene) on it and then clears that adUnitId, so the slot
 * no longer matches any scene.
 */
package sdk.core

import ack.AdStrategyManager
import ads.AdRevenueReporter
import ads.banner.AppLovinAdapter
import ads.levelplay.LevelPlayAdapter
import app.analytics.DebugLog
import com.applovin.sdk.AppLovinMediationProvider
import com.evlaLin.mediation.sdk.bean.AdConfigBean
import com.evlaLin.mediation.sdk.bean.AdPosBean
import com.evlaLin.mediation.sdk.enums.AdBanType
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.BannerPosition
import com.evlaLin.mediation.sdk.enums.NativePosition
import com.evlaLin.mediation.sdk.enums.SdkInitState
import peldero.AdSlot
import peldero.BannerAdBase
import peldero.NativeAdBase
import peldero.RevenueTracker
import strings.StringDecryptor

/**
 * 广告展示管理：广告网络与配置、初始化状态、各类广告的展示与隐藏
 */
object AdShowManager {

    // 广告网络名 -> 该网络的加载器集合
    @JvmField
    val adNetworks: LinkedHashMap<String, RevenueTracker> = linkedMapOf(
        AppLovinMediationProvider.MAX to AppLovinAdapter,
        AppLovinMediationProvider.ADMOB to AdRevenueReporter,
        AppLovinMediationProvider.IRONSOURCE to LevelPlayAdapter
    )

    // 广告类型 key -> 配置中的广告位
    val configsByType: LinkedHashMap<String, List<AdConfigBean>>
        get() {
            val result = LinkedHashMap<String, List<AdConfigBean>>()
            // Because this is a getter, each access builds a new map from SdkManager.loadConfig().
            // With no config or no ad_config the map is empty, and a null id list gives an empty
            // list for its type.
            val adConfig = SdkManager.loadConfig()?.ad_config ?: return result
            result[AdTypeConstants.REWARD.key] = toConfigs(adConfig.rewardIds, AdTypeConstants.REWARD)
            result[AdTypeConstants.INTERSTITIAL.key] = toConfigs(adConfig.interIds, AdTypeConstants.INTERSTITIAL)
            result[AdTypeConstants.SPLASH.key] = toConfigs(adConfig.splashIds, AdTypeConstants.SPLASH)
            result[AdTypeConstants.BANNER.key] = toConfigs(adConfig.bannerIds, AdTypeConstants.BANNER)
            result[AdTypeConstants.NATIVE.key] = toConfigs(adConfig.nativeIds, AdTypeConstants.NATIVE)
            return result
        }

    // 广告网络初始化状态
    var initState = SdkInitState.NONE

    // 最近一次初始化失败的信息
    var initFailMessage = ""

    // 插屏按场景的展示间隔校验开关
    var scene = true

    // 开屏、激励、原生展示中
    var adShowingLock = false

    var splashShowCount = 0

    var bannerShowCount = 0

    // 场景 -> 横幅是否可展示
    val bannerVisible = LinkedHashMap<String, Boolean>()

    // 场景 -> 原生是否可展示
    val nativeVisible = LinkedHashMap<String, Boolean>()

    // 插屏未被移除
    val isEnabled: Boolean get() = !SdkManager.isAdTypeEnabled(AdBanType.INSERT)

    // 启动等待期内，开屏可能还会展示
    val isSplashPending: Boolean get() = !SdkManager.sessionActive

    /**
     * Each AdPosBean becomes one AdConfigBean tagged with the type's name and the type itself, in
     * the same order.
     */
    private fun toConfigs(list: List<AdPosBean>?, type: AdTypeConstants): List<AdConfigBean> =
        list.orEmpty().map { AdConfigBean(type.typeName, type, it.ad_type, it.ad_pos, it.is_low) }

    // 正在为该场景展示的广告位
    private fun shownSlot(type: AdTypeConstants, scene: String): AdSlot? =
        AdManager.pendingAds[type.key]?.firstOrNull { it.loader?.adUnitId == scene }

    // ---------- 开屏 ----------

    @JvmStatic
    fun showSplash(scene: String, force: Boolean) {
        // A true result from isAdTypeEnabled(SPLASH) is treated as splash removed; isEnabled
        // negates the same call for INSERT. A splash therefore shows only when init has succeeded,
        // splash is not removed and adShowingLock is off.
        if (initState != SdkInitState.SUCCESS || SdkManager.isAdTypeEnabled(AdBanType.SPLASH) || adShowingLock) {
            DebugLog.logError(DebugLog.TAG, StringDecryptor.decrypt("", "") + scene)
            return
        }
        // force skips the strategy lookup. Otherwise the scene needs a strategy, found by
        // findStrategy first and getStrategy second, and an ad_status of 0 turns the scene off.
        if (!force) {
            val strategy = AdStrategyManager.findStrategy(scene) ?: AdStrategyManager.getStrategy(scene)
            if (strategy == null || strategy.ad_status == 0) {
                DebugLog.logError(DebugLog.TAG, StringDecryptor.decrypt("", "") + scene)
                return
            }
        }
        AdManager.showAd(AdTypeConstants.SPLASH, 0) { slot ->
            if (slot != null) {
                FullAdLauncher.launch(PlacementCallback(slot, scene, force, scene))
            } else {
                DebugLog.logError(DebugLog.TAG, StringDecryptor.decrypt("", "") + scene)
            }
            true
        }
    }

    // ---------- 插屏 ----------

    /**
     * 展示插屏；已加载的原生出价更高时改为展示原生
     */
    @JvmStatic
    fun showInterstitial(scene: String) {
        // When no interstitial is ready, isAdShowing is cleared. ForegroundAdTask sets that flag
        // before calling here and refuses new requests while it is set.
        AdManager.showAd(AdTypeConstants.INTERSTITIAL, 0) { slot ->
            if (slot == null) {
                ForegroundTimeTracker.isAdShowing = false
                SdkManager.sdkListener?.onInterstitialShowFail(
                    scene, AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_AD_NOT_READY)
                )
            } else {
                // The interstitial is not shown here. BidThresholdCallback receives it together
                // with the native slot, or null, and decides which one to show.
                val bidCallback = BidThresholdCallback(slot, scene)
                AdManager.showAd(AdTypeConstants.NATIVE, 0) { native -> bidCallback.invoke(native) as Boolean }
            }
            true
        }
    }

    // ---------- 横幅 ----------

    fun showBanner(scene: String, position: BannerPosition) {
        // Visibility is set before the lookup and reset on failure, so a failed show leaves the
        // scene marked hidden. bannerShowCount counts every attempt, including failed ones.
        bannerVisible[scene] = true
        bannerShowCount++
        val slot = shownSlot(AdTypeConstants.BANNER, scene) ?: AdManager.pickAds(AdTypeConstants.BANNER)?.firstOrNull()
        if (slot == null) {
            bannerVisible[scene] = false
            SdkManager.sdkListener?.onBannerShowFail(
                scene, AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_AD_NOT_READY)
            )
            return
        }
        (slot.loader as? BannerAdBase)?.setBannerPosition(position)
        slot.show(scene, BannerShowListener())
    }

    /**
     * 隐藏场景的横幅；场景为空时隐藏全部
     */
    @JvmStatic
    fun hideBanner(scene: String) {
        // Example: with bannerVisible {a=true, b=false}, hideBanner("") walks both a and b. Each
        // is marked false, and only a scene with a matching slot gets loadAd and its adUnitId
        // cleared.
        val scenes = if (scene.isEmpty()) bannerVisible.keys.toList() else listOf(scene)
        for (item in scenes) {
            bannerVisible[item] = false
            val slot = shownSlot(AdTypeConstants.BANNER, item) ?: continue
            (slot.loader as? BannerAdBase)?.loadAd(item)
            // Clearing the ad unit id unbinds the slot from the scene, so shownSlot no longer
            // finds it.
            slot.loader?.setAdUnitId("")
        }
    }

    // ---------- 原生 ----------

    /**
     * 展示原生；interScene 不为空时，原生代替该场景的插屏展示，结果按插屏回调
     */
    @JvmStatic
    fun showNative(
        scene: String,
        position: NativePosition?,
        leftRightPadding: Int,
        topBottomPadding: Int,
        interScene: String = "",
        delaySeconds: Int = 0
    ) {
        // delaySeconds goes to AdManager.showAd as its second argument, while the padding values
        // are set on the native loader just before the slot is shown.
        nativeVisible[scene] = true
        val listener = NativeShowListener(interScene)
        AdManager.showAd(AdTypeConstants.NATIVE, delaySeconds) { slot ->
            if (slot == null) {
                nativeVisible[scene] = false
                listener.onAdShowFailed(scene, AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_AD_NOT_READY))
            } else {
                (slot.loader as? NativeAdBase)?.let { native ->
                    if (position != null) native.nativePosition = position
                    // A null position leaves the loader's nativePosition unchanged, and
                    // topBottomPadding is stored in verticalMarginScale.
                    native.horizontalPadding = leftRightPadding
                    native.verticalMarginScale = topBottomPadding
                }
                slot.show(scene, listener)
            }
            true
        }
    }

    /**
     * 隐藏场景的原生（也是原生关闭按钮的处理）
     */
    @JvmStatic
    fun hideNative(scene: String) {
        // The scene is marked hidden even when no slot shows it; in that case the return skips the
        // reload.
        nativeVisible[scene] = false
        val slot = shownSlot(AdTypeConstants.NATIVE, scene) ?: return
        (slot.loader as? NativeAdBase)?.loadAd(scene)
        slot.loader?.setAdUnitId("")
    }

    @JvmStatic
    fun hideAllNative() {
        // The scenes are copied first because hideNative writes to nativeVisible while this loop
        // runs. The set gathers every scene flagged visible and every scene still bound to a
        // native slot, with no duplicates.
        val scenes = LinkedHashSet(nativeVisible.filterValues { it }.keys)
        AdManager.pendingAds[AdTypeConstants.NATIVE.key]?.forEach { slot ->
            slot.loader?.adUnitId?.takeIf { it.isNotEmpty() }?.let { scenes.add(it) }
        }
        for (item in scenes) {
            hideNative(item)
        }
    }
}
