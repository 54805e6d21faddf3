/*
 * Holds the process-wide SDK state (application, current activities, game listener and config) and
 * carries out the game's calls. initializeApplication must run first on the main thread: it sets
 * the application and MMKV that loadConfig, the stored flags and the checks read, then starts
 * analytics, billing, reporting, ID and token fetches, the IP lookup, foreground tracking and the
 * start timer. Reward and interstitial requests pass checkFullAd (init, removal, showing lock,
 * scene strategy, daily cap, intervals) before reaching AdManager or AdShowManager. Banners and
 * natives only pass checkInit, and failures go to sdkListener when one is set.
 */
package sdk.core

import ack.AdStrategyManager
import ack.GameStrategyNotifier
import ack.GameStrategyUpdateCallback
import ack.ApiClient
import ack.asInt
import ads.levelplay.LevelPlayAdapter
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.CountDownTimer
import androidx.lifecycle.ProcessLifecycleOwner
import app.analytics.AdIdFetcher
import app.analytics.AppInfo
import app.analytics.DebugLog
import app.analytics.MainThreadExecutor
import app.analytics.MmkvStore
import app.analytics.ThinkingAnalyticsHelper
import app.billing.BillingManager
import app.consent.GeoUtils
import app.report.EventReporter
import app.report.fetchReportConfig
import app.startup.AppStarter
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.applovin.sdk.AppLovinSdk
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.EvlaLinSdkListener
import com.evlaLin.mediation.sdk.bean.Event
import com.evlaLin.mediation.sdk.bean.SDKConfig
import com.evlaLin.mediation.sdk.enums.AdBanType
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.BannerPosition
import com.evlaLin.mediation.sdk.enums.NativePosition
import com.evlaLin.mediation.sdk.enums.SdkInitState
import com.evlaLin.mediation.test.TestPanelActivity
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.MobileAds
import com.google.firebase.messaging.FirebaseMessaging
import com.tencent.mmkv.MMKV
import com.unity3d.mediation.LevelPlay
import dialog.LoadingDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import org.json.JSONObject
import review.InAppReview
import strings.StringDecryptor
import java.lang.ref.SoftReference
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * SDK 核心：保存应用、页面与监听器，完成启动初始化，并承接 EvlaLinSdk 的各项调用
 */
object SdkManager {

    /**
     * Set by initializeApplication. loadConfig checks whether it is initialized and returns null
     * before then, but the other members read it directly and throw if called earlier.
     */
    lateinit var application: Application

    // 游戏当前页面
    @JvmField
    var activityRef: SoftReference<Activity> = SoftReference(null)

    // 测试面板页面（打开时横幅、原生与购买使用它）
    @JvmField
    var cachedContextRef: SoftReference<Activity> = SoftReference(null)

    // 游戏主页面（原生广告挂在它的 fl_ad_view 上）
    @JvmField
    var cachedMainActivityRef: SoftReference<Activity> = SoftReference(null)

    /**
     * Receives results and failures. Calls go through ?., so events raised while it is null are
     * dropped, except push intents, which wait in pendingIntent.
     */
    var sdkListener: EvlaLinSdkListener? = null

    var verboseLog = false

    var isApplicationInitialized = false

    @JvmField
    var facebookLogger: AppEventsLogger? = null

    // 购买与订阅的防重复点击时间
    var lastPurchaseTime = 0L

    // 启动后的等待期（AdCountdownTimer）已结束
    @JvmField
    var sessionActive = false

    /**
     * Holds the AdCountdownTimer started near the end of initializeApplication.
     */
    var splashTimer: CountDownTimer? = null

    // Adjust 已启动并开始请求归因
    var attributionRequested = false

    // 推送消息的 Intent：监听器已注册时立即处理，否则在注册时处理
    var pendingIntent: Intent? = null
        set(value) {
            // The intent is stored first so that handlePushIntent can read it. That call sets this
            // property back to null, which re-enters the setter with null and stops there.
            field = value
            if (value != null && sdkListener != null) {
                handlePushIntent(null)
            }
        }

    // 游戏策略更新的结果通知
    val strategyObserver = StrategyObserver()

    // 游戏随包附带的 SDK 配置文件（assets）及已读取的配置
    const val CONFIG_FILE = "evlalin_sdk_config.json"
    /**
     * Caches the parsed assets file. Once it is set, loadConfig returns it without reading the
     * assets, so assigning it replaces the config for every later caller.
     */
    var sdkConfig: SDKConfig? = null
    /**
     * Holds the latest Adjust attribution, filled by the change listener and by getAttribution
     * callbacks. The getters return empty strings while it is null.
     */
    private var attribution: AdjustAttribution? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Unknown keys in the assets JSON are skipped instead of failing the decode.
     */
    private val configJson = Json { ignoreUnknownKeys = true }

    // ---------- 其它名称 ----------
    val applicationInitialized: Boolean get() = isApplicationInitialized
    /**
     * Null when the config cannot be read.
     */
    val sdkSignList: List<String>? get() = loadConfig()?.sdk_sign

    /**
     * The property application already compiles to a JVM getter named getApplication, so this
     * function needs another JVM name to avoid a clashing signature.
     */
    @JvmName("applicationInstance")
    fun getApplication(): Application = application

    /**
     * 应用启动时初始化（主线程）
     */
    fun initializeApplication(application: Application) {
        // Assigned first because loadConfig returns null until the application is set. MMKV must
        // also be ready before MmkvStore reads the first-open time below.
        this.application = application
        // 本地存储
        MMKV.initialize(application)
        MmkvStore.mmkv = MMKV.defaultMMKV()
        val config = loadConfig()
        // 首次打开时间（秒）
        val firstOpenKey = StringDecryptor.decrypt("", "")
        // Written only when nothing is stored, so the first launch's time is kept, in seconds:
        // 1234567 ms stores 1234.
        if (MmkvStore.getLong(firstOpenKey, 0L) == 0L) {
            MmkvStore.putLong(firstOpenKey, System.currentTimeMillis() / 1000)
        }
        // 数数统计，完成后启动 Adjust
        ThinkingAnalyticsHelper.initSdk(application, config?.ta_config)
        // 内购连接（PurchaseReporter 持有 BillingManager）
        BillingManager.start(application)
        // 事件上报
        EventReporter.scope.launch { fetchReportConfig() }
        // NetworkMonitor.startMonitoring() 不启动：它向 getSystemService 要的服务名是隐藏字符串，取得 null 后强转即抛出
        // 广告 ID 与用户身份（不可在主线程获取）
        CoroutineScope(Dispatchers.IO).launch {
            AdIdFetcher(application, Ref.ObjectRef()).fetch()
        }
        // FCM token 同步给后端
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful && !task.result.isNullOrBlank()) {
                AppStarter.start(task.result!!)
            }
        }
        // IP 信息：国家代码、Adjust 的国家参数与隐私同意答复
        GeoUtils.requestIpInfo(PrivacyConsentCallback())
        // 前台时长
        ProcessLifecycleOwner.get().lifecycle.addObserver(ForegroundTimeTracker)
        // 启动等待期
        splashTimer = AdCountdownTimer().also { it.start() }
        // Set last, so checkInit reports the SDK as not initialized until every step above has
        // run.
        isApplicationInitialized = true
    }

    /**
     * 读取游戏随包提供的 SDK 配置（assets 中的 JSON）
     */
    @JvmStatic
    fun loadConfig(): SDKConfig? {
        // A cached config is returned at once. A failed read is not cached, so the next call tries
        // the file again.
        sdkConfig?.let { return it }
        if (!this::application.isInitialized) return null
        return try {
            // use closes the reader even when reading throws. A missing file or invalid JSON lands
            // in the catch below and yields null.
            val text = application.assets.open(CONFIG_FILE).bufferedReader().use { it.readText() }
            configJson.decodeFromString(SDKConfig.serializer(), text).also { sdkConfig = it }
        } catch (e: Exception) {
            DebugLog.logError(DebugLog.TAG, StringDecryptor.decrypt("", "") + e.message)
            null
        }
    }

    /**
     * 策略就绪（或等待期结束）后启动广告网络
     */
    @JvmStatic
    fun checkAndInitAds(ready: Boolean) {
        // Nothing starts when there is no current game activity; a later call made with an
        // activity set is needed.
        val activity = activityRef.get() ?: return
        ConsentFlowAction(activity).invoke(ready)
    }

    // ---------- Adjust ----------

    fun initAdjust() {
        // The flag is set only after Adjust.initSdk, and a missing config returns before it, so a
        // later call can still start Adjust once a config exists.
        if (attributionRequested) return
        val config = loadConfig() ?: return
        // Uses the production environment. The app token is trimmed so stray spaces in the JSON do
        // not reach Adjust.
        val adjustConfig = AdjustConfig(application, config.adjust_config.app_token.trim(), AdjustConfig.ENVIRONMENT_PRODUCTION)
        adjustConfig.setOnAttributionChangedListener { attribution = it }
        Adjust.initSdk(adjustConfig)
        attributionRequested = true
        // Asks for the current attribution once at start, besides the change listener, so
        // attribution is filled even when it never changes.
        Adjust.getAttribution { attribution = it }
    }

    // 测试面板保存的覆盖值优先，其次为归因值
    fun getAdjustNetwork(): String =
        MmkvStore.getString(StringDecryptor.decrypt("", ""), "").ifBlank { attribution?.network ?: "" }

    /**
     * Same order as the network: a non-blank stored override, then the attribution's field, then
     * an empty string. For example, a blank override and an attribution campaign of "c1" give
     * "c1".
     */
    fun getAdjustCampaign(): String =
        MmkvStore.getString(StringDecryptor.decrypt("", ""), "").ifBlank { attribution?.campaign ?: "" }

    fun getAdjustAdgroup(): String =
        MmkvStore.getString(StringDecryptor.decrypt("", ""), "").ifBlank { attribution?.adgroup ?: "" }

    fun getAdjustCreative(): String =
        MmkvStore.getString(StringDecryptor.decrypt("", ""), "").ifBlank { attribution?.creative ?: "" }

    /**
     * No stored override applies here; the value is empty until Adjust answers.
     */
    fun getStoredAdid(): String = attribution?.adid ?: ""

    /**
     * 请求 Adjust 归因并回调给游戏
     */
    fun scheduleReportAdjustAttribution() {
        // A null answer keeps the earlier attribution. The first callback argument tells the game
        // whether this request got an answer, and the values are read on the main thread just
        // before the callback.
        Adjust.getAttribution { result ->
            attribution = result ?: attribution
            MainThreadExecutor.runOnMainThread {
                sdkListener?.onAdjustCallBack(
                    result != null,
                    getAdjustNetwork(),
                    getAdjustCampaign(),
                    getAdjustAdgroup(),
                    getAdjustCreative()
                )
            }
        }
    }

    // ---------- 激励与插屏 ----------

    fun showRewardAd(scene: String) {
        // Reward ads pass false, but checkFullAd checks the per-scene interval for REWARD
        // regardless.
        val error = checkFullAd(scene, AdBanType.REWARD, false)
        if (error != null) {
            DebugLog.logError(DebugLog.TAG, StringDecryptor.decrypt("", "") + scene + error)
            sdkListener?.onRewardVideoShowFail(scene, error)
            return
        }
        // The callback gets the reward slot, or null when none is ready, and returns true in both
        // cases.
        AdManager.showAd(AdTypeConstants.REWARD, 0) { slot ->
            if (slot == null) {
                sdkListener?.onRewardVideoShowFail(scene, AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_AD_NOT_READY))
            } else {
                slot.show(scene, RewardAdListener())
            }
            true
        }
    }

    fun showInterAd(scene: String) {
        // Whether an interstitial also checks its per-scene interval follows AdShowManager.scene.
        val error = checkFullAd(scene, AdBanType.INSERT, AdShowManager.scene)
        if (error != null) {
            DebugLog.logError(DebugLog.TAG, StringDecryptor.decrypt("", "") + scene + error)
            sdkListener?.onInterstitialShowFail(scene, error)
            return
        }
        AdShowManager.showInterstitial(scene)
    }

    // 展示前的校验：初始化、移除、正在展示、场景策略、每日上限与间隔
    private fun checkFullAd(scene: String, banType: AdBanType, checkSceneInterval: Boolean): AdErrorCode? {
        // The checks run in a fixed order and the first failure is returned, so an uninitialized
        // SDK is reported before a missing strategy or a cap.
        checkInit(banType)?.let { return it }
        if (AdShowManager.adShowingLock) {
            return AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_FULL_AD_SHOWING)
        }
        // findStrategy is tried first and getStrategy second. When both give null, the scene
        // counts as having no config.
        val strategy = AdStrategyManager.findStrategy(scene) ?: AdStrategyManager.getStrategy(scene)
            ?: return AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_NO_CONFIG)
        if (strategy.ad_status == 0) {
            return AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_CONFIG_SWITCH_OFF)
        }
        val cond = strategy.ad_cond
        val sceneKey = AppendStringToString.append("", "", StringBuilder(), scene)
        val dayTimes = MmkvStore.getDailyTimes(sceneKey)
        // The cap defaults to 9999 when the strategy lacks it, and the test is strictly greater.
        // With a cap of 3, a count of 3 still passes and 4 fails.
        if (dayTimes > cond.asInt(StringDecryptor.decrypt("", ""), 9999)) {
            return AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_CONFIG_DAILY_LIMIT)
        }
        // All interval checks compare elapsed time in seconds against the stored show times.
        val now = System.currentTimeMillis() / 1000
        if (banType == AdBanType.REWARD || checkSceneInterval) {
            val lastShow = MmkvStore.getLong(sceneKey, 0L)
            // For example, now 1000, last show 970 and interval 60 give 30 < 60, so the show
            // fails. A scene never shown reads 0, so now − 0 passes any interval up to now.
            if (now - lastShow < cond.asInt(StringDecryptor.decrypt("", ""), 0)) {
                return AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_CONFIG_IMPRESSION_INTERVAL)
            }
        }
        if (banType == AdBanType.INSERT) {
            // 距上次激励或开屏展示的间隔
            val lastFullShow = MmkvStore.getLong(StringDecryptor.decrypt("", ""), 0L)
            // Same arithmetic against the last full-screen show. A missing interval defaults to 0,
            // which passes unless the stored time is ahead of now.
            if (now - lastFullShow < cond.asInt(StringDecryptor.decrypt("", ""), 0)) {
                return AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_CONFIG_RV_INTER_IMPRESSION_INTERVAL)
            }
        }
        return null
    }

    // SDK 与广告网络的初始化状态、广告类型是否被移除
    private fun checkInit(banType: AdBanType): AdErrorCode? {
        if (!isApplicationInitialized) {
            return AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_SDK_NOT_INIT)
        }
        // NONE and FAIL stop the show; any other state goes on to the removal check.
        when (AdShowManager.initState) {
            SdkInitState.NONE -> return AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_AD_SDK_NOT_INIT)
            SdkInitState.FAIL -> return AdErrorCode.create(AdErrorCode.CODE_SHOW_FAILED_AD_SDK_INIT_FAIL, AdShowManager.initFailMessage)
            else -> {}
        }
        // isAdTypeEnabled returns the stored removal flag, so true here means this ad type was
        // removed.
        if (isAdTypeEnabled(banType)) {
            return AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_REMOVE_AD)
        }
        return null
    }

    // ---------- 横幅与原生 ----------

    fun loadBanner(scene: String, position: BannerPosition, isShortDeviceCheck: Boolean) {
        // When the test panel activity is open, it is used before the game's activity.
        val activity = cachedContextRef.get() ?: activityRef.get()
        // The short-device check runs only when the caller asks for it and an activity is at hand.
        if (isShortDeviceCheck && activity != null && EvlaLinSdk.isShortDevice(activity)) {
            sdkListener?.onBannerShowFail(scene, AdErrorCode.fromCode(AdErrorCode.CODE_SHOW_FAILED_SHORT_DEVICE))
            return
        }
        // Banners skip the strategy, cap and interval checks of full-screen ads; only the init
        // state and removal are checked.
        val error = checkInit(AdBanType.BANNER)
        if (error != null) {
            sdkListener?.onBannerShowFail(scene, error)
            return
        }
        AdShowManager.showBanner(scene, position)
    }

    fun hideBanner(scene: String) {
        AdShowManager.hideBanner(scene)
    }

    fun hideAllBanner() {
        AdShowManager.hideBanner("")
    }

    fun showNative(scene: String, position: NativePosition, leftRightPadding: Int, topBottomPadding: Int) {
        // Natives are checked the same way as banners: init state and removal only.
        val error = checkInit(AdBanType.NATIVE)
        if (error != null) {
            sdkListener?.onNativeShowFail(scene, error)
            return
        }
        AdShowManager.showNative(scene, position, leftRightPadding, topBottomPadding)
    }

    fun hideNativeAdView(scene: String) {
        AdShowManager.hideNative(scene)
    }

    fun hideAllNative() {
        AdShowManager.hideAllNative()
    }

    // ---------- 移除广告 ----------

    // 保存的是“已移除”；ALL 代表全部类型
    private const val REMOVE_AD_KEY = "remove_ad_"

    fun setAdTypeEnabled(adBanType: AdBanType, isRemoveAd: Boolean) {
        // ALL is expanded to each concrete type and is never stored itself. For example, ALL with
        // true writes true under remove_ad_ plus each other type's name.
        val types = if (adBanType == AdBanType.ALL) AdBanType.entries.filter { it != AdBanType.ALL } else listOf(adBanType)
        for (type in types) {
            MmkvStore.putBoolean(REMOVE_AD_KEY + type.name, isRemoveAd)
        }
    }

    fun isAdTypeEnabled(adBanType: AdBanType): Boolean {
        if (adBanType == AdBanType.ALL) {
            // ALL is true only when every concrete type is removed, so removing just BANNER leaves
            // it false.
            return AdBanType.entries.filter { it != AdBanType.ALL }.all { isAdTypeEnabled(it) }
        }
        // Types that were never written read false, so no ad type starts out removed.
        return MmkvStore.getBoolean(REMOVE_AD_KEY + adBanType.name, false)
    }

    // ---------- 调试面板 ----------

    fun showTestPanel() {
        // Returns silently when there is no game activity.
        val activity = activityRef.get() ?: return
        activity.startActivity(Intent(activity, TestPanelActivity::class.java))
    }

    fun showAppLovinDebugger() {
        AppLovinSdk.getInstance(application).showMediationDebugger()
    }

    fun showAdInspector() {
        val activity = activityRef.get() ?: return
        MobileAds.openAdInspector(activity) { error ->
            if (error != null) DebugLog.logError(DebugLog.TAG, StringDecryptor.decrypt("", "") + error.message)
        }
    }

    fun showIronSourceDebugger() {
        // 测试套件需要初始化前设置的元数据开关
        MmkvStore.putBoolean(StringDecryptor.decrypt("", ""), true)
        // The flag is stored before the activity check, so it is kept even when nothing launches.
        // The suite itself opens only once LevelPlayAdapter reports that it is initialized.
        val activity = activityRef.get() ?: return
        if (LevelPlayAdapter.initialized) {
            LevelPlay.launchTestSuite(activity)
        }
    }

    // ---------- 推送、评价、商店与剪贴板 ----------

    fun handlePushIntent(intent: Intent?) {
        // A waiting intent wins over the argument. It is cleared before the listener call, so the
        // same push is not handled twice.
        val pushIntent = pendingIntent ?: intent ?: return
        pendingIntent = null
        val pushId = pushIntent.getStringExtra("push_id")
        // Intents without a non-blank push_id are consumed without telling the game.
        if (!pushId.isNullOrBlank()) {
            sdkListener?.onPushMessageClick(pushId)
        }
    }

    fun requestReview(activity: Activity) {
        // The given activity becomes the current game activity that later calls such as
        // openAppStore use.
        activityRef = SoftReference(activity)
        InAppReview.requestReview(activity)
    }

    fun openAppStore() {
        val activity = activityRef.get() ?: return
        InAppReview.openStorePage(activity)
    }

    fun copyToClipboard(content: String) {
        AppInfo.copyToClipboard(application, "text", content)
    }

    // ---------- 用户场景 ----------

    fun scheduleReportUserScene(scene: String, level: Int, paramsJsonStr: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            val event = Event(
                eventUuid = UUID.randomUUID().toString(),
                eventName = scene,
                eventTime = ApiClient.getCurrentTime(),
                levelId = level.toLong(),
                f1 = paramsJsonStr
            )
            // The event is queued before the JSON is parsed. Malformed parameters therefore still
            // reach EventReporter in f1, and only the analytics track below is skipped.
            EventReporter.enqueueEvent(event)
            try {
                val properties = if (paramsJsonStr.isNullOrBlank()) JSONObject() else JSONObject(paramsJsonStr)
                // level overwrites any level key in the parameters; for example, {"level":2} with
                // level 5 tracks 5.
                properties.put("level", level)
                // Nothing is tracked when the analytics SDK is not available.
                ThinkingAnalyticsHelper.getSdk()?.track(scene, properties)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // ---------- 加载中对话框 ----------

    fun showLoadingDialog() {
        // The activity is taken on the calling thread; with neither a panel nor a game activity,
        // no dialog is shown.
        val activity = cachedContextRef.get() ?: activityRef.get() ?: return
        MainThreadExecutor.runOnMainThread {
            // Any earlier dialog is dismissed first, so only one is held and shown.
            loadingDialog?.dismiss()
            loadingDialog = LoadingDialog(activity, R.style.WSdkLoadingDialogTheme).also { it.show() }
        }
    }

    /**
     * This touches the dialog directly, so it belongs on the main thread; scheduleDismissDialog
     * posts it there for other callers.
     */
    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun scheduleDismissDialog() {
        MainThreadExecutor.runOnMainThread { dismissLoadingDialog() }
    }

    /**
     * 游戏策略的更新结果：成功或失败都通知游戏
     */
    class StrategyObserver {
        suspend fun onNext(isSuccess: Boolean) {
            if (isSuccess) {
                GameStrategyUpdateCallback().notifyUpdate()
            } else {
                GameStrategyNotifier().notifyUpdate()
            }
        }
    }
}
