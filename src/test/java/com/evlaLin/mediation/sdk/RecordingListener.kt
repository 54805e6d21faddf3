/*
 * Appends one string per SDK listener callback, made of the callback's name and chosen arguments,
 * to a shared list. Tests can then compare whole call sequences with plain list equality. Some
 * callbacks keep only a summary of their arguments, such as a list's size or an error's code. The
 * top-level waitFor polls any condition while it runs the main looper.
 */
package com.evlaLin.mediation.sdk

import android.os.Looper
import com.evlaLin.mediation.sdk.bean.GameStrategy
import com.evlaLin.mediation.sdk.bean.LoginResponse
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

// Test listener: records every callback as "name:arg,arg".
class RecordingListener : EvlaLinSdkListener {
    /**
     * Copy-on-write because callbacks can arrive from other threads while the test reads.
     * Filtering iterates over a snapshot, so an add made at the same time never throws
     * ConcurrentModificationException.
     */
    val calls = java.util.concurrent.CopyOnWriteArrayList<String>()
    /**
     * Arguments are joined with a bare comma and nulls print as null, so
     * onAckPurchaseCallBack(true, null) records "onAckPurchaseCallBack:true,null".
     */
    private fun rec(name: String, vararg args: Any?) { calls.add(name + ":" + args.joinToString(",")) }
    /**
     * Matching the name together with its colon keeps "onBannerShow" from also picking up
     * "onBannerShowFail:..." entries.
     */
    fun named(name: String) = calls.filter { it.startsWith("$name:") }
    // every callback but the start-up login's, which arrives whenever its background request fails
    val adCalls get() = calls.filterNot { it.startsWith("onSdkLogin:") }

    override fun onRewardVideoShow(adScene: String) = rec("onRewardVideoShow", adScene)
    override fun onRewardVideoClose(adScene: String, isUserRewarded: Boolean) = rec("onRewardVideoClose", adScene, isUserRewarded)
    /**
     * Errors are recorded by their code property, not by the enum constant's name.
     */
    override fun onRewardVideoShowFail(adScene: String, adErrorCode: AdErrorCode) = rec("onRewardVideoShowFail", adScene, adErrorCode.code)
    override fun onInterstitialShow(adScene: String) = rec("onInterstitialShow", adScene)
    override fun onInterstitialClose(adScene: String) = rec("onInterstitialClose", adScene)
    override fun onInterstitialShowFail(adScene: String, adErrorCode: AdErrorCode) = rec("onInterstitialShowFail", adScene, adErrorCode.code)
    override fun onBannerShow(adScene: String) = rec("onBannerShow", adScene)
    override fun onBannerShowFail(adScene: String, adErrorCode: AdErrorCode) = rec("onBannerShowFail", adScene, adErrorCode.code)
    override fun onBannerRemoved(adScene: String) = rec("onBannerRemoved", adScene)
    override fun onNativeShow(adScene: String) = rec("onNativeShow", adScene)
    override fun onNativeShowFail(adScene: String, adErrorCode: AdErrorCode) = rec("onNativeShowFail", adScene, adErrorCode.code)
    override fun onNativeRemoved(adScene: String) = rec("onNativeRemoved", adScene)
    /**
     * Only the product count is kept; the ProductInfo objects are dropped.
     */
    override fun onProductsFetched(productList: List<ProductInfo>) = rec("onProductsFetched", productList.size)
    override fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>) = rec("onPurchasedProductsFetched", productType, purchases.size)
    /**
     * The error message is left out of the record.
     */
    override fun onPurchaseFail(productId: String, errorCode: Int, errorTypeName: String, errorMsg: String) = rec("onPurchaseFail", productId, errorCode, errorTypeName)
    override fun onPurchaseSuccess(purchases: PurchaseInfo) = rec("onPurchaseSuccess", purchases)
    override fun onUnAckPurchaseListFetched(unAckPurchaseList: List<UnAckOrderBean>) = rec("onUnAckPurchaseListFetched", unAckPurchaseList.size)
    override fun onAckPurchaseCallBack(isSuccess: Boolean, errorMsg: String?) = rec("onAckPurchaseCallBack", isSuccess, errorMsg)
    override fun onReviewTriggerFail(errorMsg: String) = rec("onReviewTriggerFail", errorMsg)
    override fun onAdjustCallBack(isSuccess: Boolean, network: String, campaign: String, adGroup: String, creative: String) =
        rec("onAdjustCallBack", isSuccess, network, campaign, adGroup, creative)
    override fun onPushMessageClick(pushId: String) = rec("onPushMessageClick", pushId)
    /**
     * The LoginResponse itself is not recorded, only the success flag and the message.
     */
    override fun onSdkLogin(isSuccess: Boolean, response: LoginResponse?, errorMsg: String?) = rec("onSdkLogin", isSuccess, errorMsg)
    /**
     * Only the strategy keys are kept, printed through the key set's toString inside the record.
     */
    override fun onGameStrategyUpdate(isSuccess: Boolean, strategyMap: Map<String, GameStrategy>) = rec("onGameStrategyUpdate", isSuccess, strategyMap.keys)
}

/** Idles the main looper every 20 ms of real time until [cond] holds; fails if it doesn't within 10 s. */
internal fun waitFor(cond: () -> Boolean) {
    // The deadline is in real time because the awaited work may run on other threads, which the
    // looper's fake clock does not drive.
    val end = System.currentTimeMillis() + 10_000
    while (!cond() && System.currentTimeMillis() < end) {
        // Runs only the main-looper tasks already due; the sleep then gives background threads
        // time to post more.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    // Checks once more after the loop, so a condition that is still false at the deadline fails
    // the test here.
    assertTrue(cond())
}
