/*
 * Exposes one facade that a host app calls for ad display, billing, vibration, attribution lookups
 * and activity lifecycle hooks. Nearly every call is forwarded to the SdkManager,
 * PurchaseReporter, AdStrategyManager, VibratorHelper or AppLovinAdapter singletons, which hold
 * the shared state. init should run on the main thread first, because registerSdkListener,
 * vibrate, vibratePattern, vibrateCancel and getGaId check SdkManager.isApplicationInitialized and
 * do little before it is set. registerSdkListener then wires the listener, the Facebook logger,
 * the consent callback and a single remote config sync. purchase and subscribe share one debounce
 * timestamp and report an unready billing client through the stored listener, and onDestroy tears
 * down billing, network monitoring, vibration and the reporter job.
 */
package com.evlaLin.mediation.sdk

import strings.StringDecryptor

import ack.AdStrategyManager
import ack.NetworkMonitor
import ack.StrategyManager

import ads.banner.AppLovinAdapter

import app.analytics.DebugLog
import app.analytics.DeviceIdentity
import app.analytics.GsonHolder
import app.analytics.MmkvStore
import app.analytics.ScreenInfo
import app.analytics.ThinkingAnalyticsHelper
import app.analytics.TimeFormat
import app.analytics.VibratorHelper

import app.billing.PurchaseReporter

import app.report.EventReporter

import app.util.EncodingHelper
import sdk.core.AdShowManager
import sdk.core.AppendIntToString
import sdk.core.AppendStringToString
import sdk.core.ConsentFlowAction
import sdk.core.SdkManager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper

import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.enums.AdBanType
import com.evlaLin.mediation.sdk.enums.BannerPosition
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.enums.MaxResourceType
import com.evlaLin.mediation.sdk.enums.NativePosition
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo

import java.lang.ref.SoftReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object EvlaLinSdk {
    /**
     * 设置SDK日志开关
     *
     * @param isOpenLog true-开启SDK内部调试日志，false-关闭SDK内部调试日志
     */
    fun setOpenLog(isOpenLog: Boolean) {
        // The flag is kept on SdkManager rather than here, so anything reading
        // SdkManager.verboseLog sees the change, and this setter does not require init to have
        // run.
        SdkManager.verboseLog = isOpenLog
    }

    /**
     * 注册SDK事件监听器
     *
     * #### 特别说明
     * - 此方法必须在主线程调用，否则监听器不会被注册
     * - SDK尚未初始化时只保存监听器，不执行后续处理
     *
     * @param listener SDK事件回调监听器
     */
    fun registerSdkListener(activity: Activity, listener: EvlaLinSdkListener) {
        // The activity is stored before the thread check, so a call from a background thread still
        // replaces the stored activity even though the listener is not registered. The
        // SoftReference lets the Activity be reclaimed, so readers of activityRef can get null
        // back.
        SdkManager.activityRef = SoftReference(activity)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SdkManager.sdkListener = listener
            // Before init, only the listener and activity are kept and everything below is
            // skipped; the caller has to call again after init for the logger, consent and intent
            // handling to run.
            if (!SdkManager.isApplicationInitialized) {
                val error = StringDecryptor.decrypt("", "")
                DebugLog.logDebug(DebugLog.TAG, error)
                return
            }
            SdkManager.activityRef = SoftReference(activity)
            val error = StringDecryptor.decrypt("", "")
            DebugLog.logDebug(DebugLog.TAG, error)
            if (FacebookSdk.isInitialized()) {
                val facebookLogger = AppEventsLogger.newLogger(activity)
                SdkManager.facebookLogger = facebookLogger
            }
            // A strategy fetch is issued here only when StrategyManager already reports
            // isStrategiesReady as true.
            if (StrategyManager.isStrategiesReady) {
                StrategyManager.fetchStrategies()
            }
            // readyCallback is replaced on every registration, so only the consent action built
            // for the most recent activity is held.
            AdStrategyManager.readyCallback = ConsentFlowAction(activity)
            // If the config is already ready, the callback fires at once with true; otherwise
            // isLoading makes sure repeated registrations start at most one syncRemoteConfig
            // coroutine while a load is in progress.
            if (AdStrategyManager.isReady) {
                DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
                AdStrategyManager.readyCallback?.invoke(true)
            } else if (!AdStrategyManager.isLoading) {
                // 只发起一次加载
                AdStrategyManager.isLoading = true
                // The scope is created on the spot on the Main dispatcher, and no handle to it is
                // kept, so onDestroy cannot cancel this sync.
                CoroutineScope(Dispatchers.Main).launch {
                    AdStrategyManager.syncRemoteConfig()
                }
            }
            // The launching intent goes through the same push and deep link handling that
            // onNewIntent applies to later intents.
            val intent = activity.intent
            SdkManager.handlePushIntent(intent)
            AppLovinAdapter.handleDeepLink(activity.intent)
            return
        }
        // Off the main thread only this log runs; the activity saved earlier stays replaced.
        val error = StringDecryptor.decrypt("", "")
        DebugLog.logDebug(DebugLog.TAG, error)
    }

    /**
     * 获取归因的 creative
     */
    fun getCreative(): String {
        // The attribution getters are direct pass-throughs, so their values and defaults come
        // entirely from SdkManager.
        return SdkManager.getAdjustCreative()
    }

    /**
     * 获取归因的 campaign
     */
    fun getCampaign(): String {
        return SdkManager.getAdjustCampaign()
    }

    /**
     * 获取归因的 network
     */
    fun getNetwork(): String {
        return SdkManager.getAdjustNetwork()
    }

    /**
     * 获取归因的 adgroup
     */
    fun getAdgroup(): String {
        return SdkManager.getAdjustAdgroup()
    }

    /**
     * 显示MAX调试面板
     */
    fun showMaxMediationDebugger() {
        SdkManager.showAppLovinDebugger()
    }

    /**
     * 显示 AdMob 调试面板
     */
    fun showAdmobMediationDebugger() {
        SdkManager.showAdInspector()
    }

    /**
     * 显示IronSource调试面板
     */
    fun showISMediationDebugger() {
        SdkManager.showIronSourceDebugger()
    }

    /**
     * 展示横幅广告。
     *
     * #### 参数说明
     * - adScene: 场景名称
     * - bannerPosition: 横幅位置，参考 BannerPosition 枚举
     * - isShortDeviceCheck：是否对短屏设备进行额外处理
     */
    fun showBannerAd(adScene: String, bannerPosition: BannerPosition, isShortDeviceCheck: Boolean) {
        // All three arguments are forwarded unchanged; the short-screen handling is decided inside
        // SdkManager.loadBanner.
        SdkManager.loadBanner(adScene, bannerPosition, isShortDeviceCheck)
    }

    /**
     * 隐藏指定场景的横幅广告。
     */
    fun hideBannerAd(adScene: String) {
        SdkManager.hideBanner(adScene)
    }

    /**
     * 展示原生广告。
     *
     * #### 参数说明
     * - adScene: 场景名称
     * - nativePosition: 原生广告展示位置
     * - leftRightPadding: 左右边距
     * - topBottomPadding: 上下边距
     */
    fun showNative(adScene: String, nativePosition: NativePosition, leftRightPadding: Int, topBottomPadding: Int) {
        SdkManager.showNative(adScene, nativePosition, leftRightPadding, topBottomPadding)
    }

    /**
     * 展示原生广告，边距为 0。
     *
     * #### 参数说明
     * - adScene: 场景名称
     * - nativePosition: 原生广告展示位置
     */
    fun showNative(adScene: String, nativePosition: NativePosition) {
        // Same as the four-argument overload, with both paddings set to 0.
        showNative(adScene, nativePosition, 0, 0)
    }

    /**
     * 隐藏指定场景的原生广告。
     */
    fun hideNative(adScene: String) {
        SdkManager.hideNativeAdView(adScene)
    }

    /**
     * 隐藏所有原生广告。
     */
    fun hideAllNative() {
        SdkManager.hideAllNative()
    }

    /**
     * 隐藏所有横幅广告。
     */
    fun hideAllBanner() {
        SdkManager.hideAllBanner()
    }

    /**
     * 展示激励广告。
     */
    fun showRewardAd(adScene: String) {
        SdkManager.showRewardAd(adScene)
    }

    /**
     * 展示插屏广告。
     */
    fun showInterAd(adScene: String) {
        SdkManager.showInterAd(adScene)
    }

    /**
     * 发起商品购买。
     *
     * #### 功能描述
     * BillingClient 未就绪时通过 onPurchaseFail 回调返回错误。
     */
    fun purchase(activity: Activity, productId: String) {
        // 800 毫秒内的重复调用直接忽略
        if (System.currentTimeMillis() - SdkManager.lastPurchaseTime < 800L) {
            // The timestamp is shared with subscribe, so any two purchase or subscribe calls
            // closer than 800 ms drop the second. Example: last call at 10,000 ms and a new one at
            // 10,500 ms gives 500 < 800, so it is ignored; at 10,800 ms the gap is 800, which is
            // not below 800, so it proceeds.
            DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
            return
        }
        // The window restarts before the readiness check, so a failed not-ready attempt also
        // blocks retries for 800 ms.
        SdkManager.lastPurchaseTime = System.currentTimeMillis()
        DebugLog.logDebug(DebugLog.TAG, AppendStringToString.append("", "", StringBuilder(), productId))

        // 显示购买进行中的界面
        SdkManager.showLoadingDialog()

        // 检查billingClient是否已就绪
        if (PurchaseReporter.isConnected) {
            // 保存最后尝试的商品ID
            PurchaseReporter.lastProductId = productId
            // On this path the loading dialog stays up; this method does not dismiss it after
            // launching the flow.
            val billingManager = PurchaseReporter.billingManager
            // Only one-time purchases call markProduct here; subscribe skips it.
            ThinkingAnalyticsHelper.markProduct(productId, false)
            billingManager.launchPurchaseFlow(activity, productId)
            PurchaseReporter.startAckTimer()
            return
        }
        // The dialog is closed before the failure callback. The listener is nullable, so the
        // failure goes unreported if registerSdkListener never stored one.
        SdkManager.dismissLoadingDialog()
        // BillingClient未就绪，返回错误回调
        SdkManager.sdkListener?.onPurchaseFail(
            productId,
            BillingCode.CODE_CLIENT_NOT_READY,
            ErrorType.CLIENT_NOT_READY.toString(),
            BillingCode.getMessageByCode(BillingCode.CODE_CLIENT_NOT_READY)
        )
    }

    /**
     * 发起订阅商品购买。
     *
     * #### 功能描述
     * BillingClient 未就绪时通过 onPurchaseFail 回调返回错误。
     */
    fun subscribe(activity: Activity, productId: String) {
        // 800 毫秒内的重复调用直接忽略
        if (System.currentTimeMillis() - SdkManager.lastPurchaseTime < 800L) {
            DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
            return
        }
        SdkManager.lastPurchaseTime = System.currentTimeMillis()
        DebugLog.logDebug(DebugLog.TAG, AppendStringToString.append("", "", StringBuilder(), productId))

        // 显示购买进行中的界面
        SdkManager.showLoadingDialog()

        // 检查billingClient是否已就绪
        if (PurchaseReporter.isConnected) {
            // 保存最后尝试的商品ID
            PurchaseReporter.lastProductId = productId
            val billingManager = PurchaseReporter.billingManager
            // Mirrors purchase, but it launches the subscription flow and does not mark the
            // product in analytics.
            billingManager.launchSubscribeFlow(activity, productId)
            PurchaseReporter.startAckTimer()
            return
        }
        SdkManager.dismissLoadingDialog()
        // BillingClient未就绪，返回错误回调
        SdkManager.sdkListener?.onPurchaseFail(
            productId,
            BillingCode.CODE_CLIENT_NOT_READY,
            ErrorType.CLIENT_NOT_READY.toString(),
            BillingCode.getMessageByCode(BillingCode.CODE_CLIENT_NOT_READY)
        )
    }

    /**
     * 查询非消耗型商品是否已购买。
     */
    fun isNonConsumablePurchased(productId: String): Boolean {
        // The storage key is built from productId through AppendStringToString, and a product
        // never written under that key reads back as false.
        val storageKey = AppendStringToString.append("", "", StringBuilder(), productId)
        return MmkvStore.getBoolean(storageKey, false)
    }

    /**
     * 查询订阅是否有效。
     */
    fun isSubscribeValid(productId: String): Boolean {
        val subs = PurchaseReporter.subscriptionList
        // An empty list returns false early; otherwise the first entry whose product equals
        // productId returns true.
        if (subs.isEmpty()) return false
        for (sku in subs) {
            if (productId == sku.product) return true
        }
        return false
    }

    /**
     * 获取可售商品列表。
     */
    fun getProductList(): List<ProductInfo> {
        return PurchaseReporter.productInfos
    }

    /**
     * 获取购买信息列表。
     *
     * #### 功能描述
     * 返回普通商品与订阅商品的购买信息。
     *
     * @return 购买信息列表，不为 null。
     */
    fun getPurchaseInfoList(): List<PurchaseInfo> {
        // A new list is built on every call, with one-time purchases first and subscriptions
        // after, so callers can change it without touching the reporter's lists.
        val result = ArrayList<PurchaseInfo>()
        val skus = PurchaseReporter.skuList
        if (skus.isNotEmpty()) result.addAll(skus)
        val subs = PurchaseReporter.subscriptionList
        if (subs.isNotEmpty()) result.addAll(subs)
        return result
    }

    /**
     * 请求应用内评价。
     */
    fun requestReview(activity: Activity) {
        SdkManager.requestReview(activity)
    }

    /**
     * 保存推送消息的 Intent。
     */
    fun initFirebaseMessage(activity: Activity, messageIntent: Intent) {
        // The intent is only stored in SdkManager.pendingIntent; nothing is handled at this point.
        SdkManager.pendingIntent = messageIntent
    }

    /**
     * 处理权限请求结果。
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results for any other request code are ignored entirely.
        val PERMISSION_REQUEST_CODE = 999
        // 检查请求码并处理结果
        if (PERMISSION_REQUEST_CODE == requestCode) {
            // 判断权限是否已通过
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // 权限授予失败
                DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
                // Only the first grant result is checked, and an empty array counts as denied. For
                // example, grantResults = [] records setUserFlag(false).
                ThinkingAnalyticsHelper.setUserFlag(false)
                return
            }
            // 权限授予成功
            ThinkingAnalyticsHelper.setUserFlag(true)
            DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
        }
    }

    /**
     * 处理活动结果，当前不做处理。
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * 处理新的意图。
     */
    fun onNewIntent(intent: Intent) {
        // Later intents get the same push and deep link handling that registerSdkListener applies
        // to the launching intent.
        DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
        SdkManager.handlePushIntent(intent)
        AppLovinAdapter.handleDeepLink(intent)
    }

    /**
     * 处理应用恢复，当前不做处理。
     */
    fun onResume(activity: Activity) {
    }

    /**
     * 处理应用暂停，当前不做处理。
     */
    fun onPause(activity: Activity) {
    }

    /**
     * 释放资源。
     */
    fun onDestroy() {
        DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
        // The timer is nullable, so a splash timer that was never started is skipped.
        val splashTimer = SdkManager.splashTimer
        splashTimer?.cancel()
        // 如果BillingClient已就绪，断开连接
        if (PurchaseReporter.isConnected) {
            // The connection is ended only when the reporter is connected, the client exists and
            // the client reports itself ready; otherwise nothing is closed.
            val billingManager = PurchaseReporter.billingManager
            if (billingManager.billingClient != null) {
                if (billingManager.billingClient!!.isReady) {
                    billingManager.logDebug(StringDecryptor.decrypt("", ""))
                    billingManager.billingClient!!.endConnection()
                }
            }
        }
        NetworkMonitor.stopMonitoring()

        // 取消震动
        val vibrator = VibratorHelper.vibrator
        // The field is cleared after cancelling, so a later vibrateCancel finds null and does
        // nothing.
        if (vibrator != null) {
            vibrator.cancel()
            VibratorHelper.vibrator = null
        }

        // 取消协程
        EventReporter.job.cancel()
    }

    /**
     * 震动，使用默认强度。
     *
     * @param milliseconds 震动时长，单位为毫秒
     */
    fun vibrate(milliseconds: Long) {
        // Per the doc, -1 means default strength; the value is passed to VibratorHelper unchanged.
        vibrate(milliseconds, -1)
    }

    /**
     * 震动。
     *
     * @param milliseconds 震动时长，单位为毫秒
     * @param amplitude 震动强度
     */
    fun vibrate(milliseconds: Long, amplitude: Int) {
        // The log line is built and written before the init check, so calls made before init are
        // still logged.
        val message = AppendIntToString.append(
            "", "",
            StringBuilder().append(StringDecryptor.decrypt("", "")).append(milliseconds), amplitude
        )
        DebugLog.logDebug(DebugLog.TAG, message)
        if (!SdkManager.isApplicationInitialized) {
            DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
            return
        }
        // Vibration uses the stored Application rather than an Activity, so it works once init has
        // run, even without registerSdkListener.
        VibratorHelper.vibrate(SdkManager.application, milliseconds, amplitude)
    }

    /**
     * 波形震动。
     *
     * @param pattern 时间片数组，单位为毫秒
     * @param amplitudes 与时间片对应的震动强度数组
     * @param repeat 重复参数
     */
    fun vibratePattern(pattern: LongArray, amplitudes: IntArray, repeat: Int) {
        val builder = StringBuilder().append(StringDecryptor.decrypt("", ""))
        // Gson turns both arrays into JSON text for the log line only; the original arrays are
        // what reach VibratorHelper.
        val message = AppendIntToString.append(
            "", "",
            builder.append(GsonHolder.getInstance().toJson(pattern))
                .append(StringDecryptor.decrypt("", ""))
                .append(GsonHolder.getInstance().toJson(amplitudes)), repeat
        )
        DebugLog.logDebug(DebugLog.TAG, message)
        if (!SdkManager.isApplicationInitialized) {
            DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
            return
        }
        VibratorHelper.vibratePattern(SdkManager.application, pattern, amplitudes, repeat)
    }

    /**
     * 立即关闭当前设备的振动
     */
    fun vibrateCancel() {
        val error = StringDecryptor.decrypt("", "")
        DebugLog.logDebug(DebugLog.TAG, error)
        if (!SdkManager.isApplicationInitialized) {
            val error2 = StringDecryptor.decrypt("", "")
            DebugLog.logDebug(DebugLog.TAG, error2)
            return
        }
        // Unlike onDestroy, this cancels without clearing VibratorHelper.vibrator, so later calls
        // can reuse the same vibrator.
        VibratorHelper.vibrator?.cancel()
    }


    /**
     * 获取GaId。
     *
     * @return SDK未初始化时返回空字符串。
     */
    fun getGaId(): String? {
        val error = StringDecryptor.decrypt("", "")
        DebugLog.logDebug(DebugLog.TAG, error)
        // Before init this returns an empty string rather than null; after init it returns
        // whatever getDeviceIdentifier gives.
        if (!SdkManager.isApplicationInitialized) {
            val error2 = StringDecryptor.decrypt("", "")
            DebugLog.logDebug(DebugLog.TAG, error2)
            return ""
        }
        return DeviceIdentity.getDeviceIdentifier()
    }

    /**
     * 设置指定类型广告是否移除。
     *
     * @param adBanType 广告类型
     * @param isRemoveAd true-移除，false-不移除
     */
    fun setRemoveAd(adBanType: AdBanType, isRemoveAd: Boolean) {
        // The flag is passed as-is to setAdTypeEnabled, and isRemoveAd reads it back through
        // isAdTypeEnabled, so the two stay consistent only as long as that SdkManager pair does.
        SdkManager.setAdTypeEnabled(adBanType, isRemoveAd)
    }

    /**
     * 查询指定类型广告是否已移除。
     *
     * @param adBanType 广告类型
     */
    fun isRemoveAd(adBanType: AdBanType): Boolean {
        return SdkManager.isAdTypeEnabled(adBanType)
    }


    /**
     * 获取SDK版本。
     */
    fun getSDKVersionName(context: Context): String {
        // The version string comes from a string resource, which is why a Context is required.
        return context.getString(R.string.wonder_os_google_version)
    }

    /**
     * 获取国家代码。
     */
    fun getCountryCode(): String {
        val error = StringDecryptor.decrypt("", "")
        DebugLog.logDebug(DebugLog.TAG, error)
        // A country code that has never been stored comes back as an empty string.
        return MmkvStore.getString(StringDecryptor.decrypt("", ""), "")
    }

    /**
     * 设置用户场景。
     */
    fun setUserScene(scene: String, level: Int, paramsJsonStr: String?) {
        SdkManager.scheduleReportUserScene(scene, level, paramsJsonStr)
    }

    /**
     * 设置场景对应插屏的展示时间间隔是否开启校验的开关
     */
    fun setInterTimeSceneEnable(isEnable: Boolean) {
        DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", "") + isEnable)
        // The switch is stored on AdShowManager.scene, and the interstitial logic reads it from
        // there.
        AdShowManager.scene = isEnable
    }

    /**
     * 请求游戏配置。
     */
    fun requestGameConfig() {
        val error = StringDecryptor.decrypt("", "")
        DebugLog.logDebug(DebugLog.TAG, error)
        StrategyManager.fetchStrategies()
    }

    /**
     * 获取安装使用时长（天）。
     *
     * @return 不小于 0 的天数
     */
    fun getInstallDays(): Int {
        val error = StringDecryptor.decrypt("", "")
        DebugLog.logDebug(DebugLog.TAG, error)
        // If no install time is stored, the current time is used, which gives 0 days.
        val firstDate = MmkvStore.getLong(StringDecryptor.decrypt("", ""), System.currentTimeMillis() / 1000)
        val currentDate = System.currentTimeMillis() / 1000
        val firstDay = TimeFormat.startOfDaySeconds(firstDate)
        // Both times are reduced through startOfDaySeconds before subtracting, and the division by
        // 86400 truncates. Example: reduced values of 86,400 and 345,600 give 259,200 / 86,400 =
        // 3.
        val installedDays = ((TimeFormat.startOfDaySeconds(currentDate) - firstDay) / 86400).toInt()
        // A negative difference, such as after the clock is moved back, is clamped to 0.
        return if (installedDays >= 0) installedDays else 0
    }

    /**
     * 获取累计支付金额（美元）。
     */
    fun getPayTotalDollars(): Float {
        val error = StringDecryptor.decrypt("", "")
        DebugLog.logDebug(DebugLog.TAG, error)
        val key = StringDecryptor.decrypt("", "")
        // A missing MMKV instance and a missing key both return 0f.
        return MmkvStore.mmkv?.decodeFloat(key, 0f) ?: 0f
    }

    /**
     * 确认购买。
     */
    fun ackPurchase(purchaseToken: String) {
        // The token is removed from the cache synchronously, before the acknowledgement itself
        // runs on an IO coroutine whose scope is not kept.
        PurchaseReporter.concurrentCache.remove(purchaseToken)

        CoroutineScope(Dispatchers.IO).launch {
            PurchaseReporter.ackPurchase(purchaseToken)
        }
    }

    /**
     * 请求未确认的订单列表。
     */
    fun requestUnAckOrderList() {
        CoroutineScope(Dispatchers.IO).launch {
            // Runs on the IO dispatcher in its own scope, so the call returns immediately and any
            // results arrive elsewhere.
            PurchaseReporter.reportOrderList()
        }

    }

    /**
     * 判断当前设备是否为短屏设备。
     */
    fun isShortDevice(activity: Activity): Boolean {
        val error = EncodingHelper.resolveString("", "", activity, "", "")
        DebugLog.logDebug(DebugLog.TAG, error)
        // The answer comes straight from ScreenInfo.isTallScreen(activity); the line above only
        // writes a log entry.
        return ScreenInfo.isTallScreen(activity)
    }

    /**
     * 显示测试面板。
     */
    fun showTestPanel() {
        SdkManager.showTestPanel()
    }

    /**
     * 请求Adjust归因信息。
     */
    fun requestAdjustInfo() {
        SdkManager.scheduleReportAdjustAttribution()
    }

    /**
     * 打开应用商店页面。
     */
    fun openGameAppStore() {
        SdkManager.openAppStore()
    }

    /**
     * 拷贝文本到剪贴板。
     */
    fun copyToClipboard(content: String) {
        SdkManager.copyToClipboard(content)
    }

    /**
     * 追踪Max事件。
     */
    fun trackMaxEvent(eventName: String) {
        // Events are queued with no properties; the adapter decides when they are sent.
        AppLovinAdapter.enqueueEvent(eventName, null)
    }

    /**
     * 跟踪Max虚拟资源交易。
     */
    fun trackMaxVirtualResourceTransaction(type: MaxResourceType, value: Long) {
        // LinkedHashMap keeps insertion order, so the resource type entry is placed before the
        // amount.
        val properties = LinkedHashMap<String, Any>()
        properties[StringDecryptor.decrypt("", "")] = type.value
        properties[StringDecryptor.decrypt("", "")] = value
        AppLovinAdapter.enqueueEvent(
            StringDecryptor.decrypt("", ""),
            properties
        )
    }

    /**
     * 初始化方法。
     *
     * #### 注意事项
     * - 只有在主线程中调用时才会执行初始化。
     */
    fun init(application: Application) {
        // The application is stored even off the main thread, but initializeApplication runs only
        // when init is called on the main thread.
        SdkManager.application = application
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SdkManager.initializeApplication(application)
        }
    }

}
