/*
 * Gives the example game a screen and a callback sink. onCreate sets a bare FrameLayout as the
 * content view, then registers PrintingListener with the SDK for this Activity. After that the SDK
 * drives the flow by calling the listener's methods. Each override forwards its own name and
 * arguments to one private helper, which writes a single stdout line, so the console becomes an
 * ordered log of ad, billing, login and strategy events. The listener is a stateless singleton
 * object, so a recreated Activity registers the same instance again.
 */
package com.evlaLin.example

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.EvlaLinSdkListener
import com.evlaLin.mediation.sdk.bean.GameStrategy
import com.evlaLin.mediation.sdk.bean.LoginResponse
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo

// The game's Activity: holds the native ad container and registers a listener that prints every callback.
class ExampleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container gets the SDK resource id fl_ad_view, so findViewById with that id in this
        // Activity returns this FrameLayout, which is the whole content view.
        setContentView(FrameLayout(this).apply { id = R.id.fl_ad_view })
        // Registration runs after setContentView, so the view with the id above already exists
        // when the SDK starts calling back.
        EvlaLinSdk.registerSdkListener(this, PrintingListener)
    }
}

object PrintingListener : EvlaLinSdkListener {
    /**
     * Joins the parts with single spaces after a fixed prefix, and nulls print as null; for
     * example print("onBannerShow", "main") writes "[listener] onBannerShow main".
     */
    private fun print(vararg parts: Any?) = println("[listener] " + parts.joinToString(" "))
    override fun onRewardVideoShow(adScene: String) = print("onRewardVideoShow", adScene)
    override fun onRewardVideoClose(adScene: String, isUserRewarded: Boolean) = print("onRewardVideoClose", adScene, isUserRewarded)
    /**
     * Only the numeric code of the AdErrorCode is printed, not its message.
     */
    override fun onRewardVideoShowFail(adScene: String, adErrorCode: AdErrorCode) = print("onRewardVideoShowFail", adScene, adErrorCode.code)
    override fun onInterstitialShow(adScene: String) = print("onInterstitialShow", adScene)
    override fun onInterstitialClose(adScene: String) = print("onInterstitialClose", adScene)
    override fun onInterstitialShowFail(adScene: String, adErrorCode: AdErrorCode) = print("onInterstitialShowFail", adScene, adErrorCode.code)
    override fun onBannerShow(adScene: String) = print("onBannerShow", adScene)
    override fun onBannerShowFail(adScene: String, adErrorCode: AdErrorCode) = print("onBannerShowFail", adScene, adErrorCode.code)
    override fun onBannerRemoved(adScene: String) = print("onBannerRemoved", adScene)
    override fun onNativeShow(adScene: String) = print("onNativeShow", adScene)
    override fun onNativeShowFail(adScene: String, adErrorCode: AdErrorCode) = print("onNativeShowFail", adScene, adErrorCode.code)
    override fun onNativeRemoved(adScene: String) = print("onNativeRemoved", adScene)
    override fun onProductsFetched(productList: List<ProductInfo>) = print("onProductsFetched", productList)
    override fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>) = print("onPurchasedProductsFetched", productType, purchases)
    override fun onPurchaseFail(productId: String, errorCode: Int, errorTypeName: String, errorMsg: String) = print("onPurchaseFail", productId, errorCode, errorTypeName, errorMsg)
    override fun onPurchaseSuccess(purchases: PurchaseInfo) = print("onPurchaseSuccess", purchases)
    override fun onUnAckPurchaseListFetched(unAckPurchaseList: List<UnAckOrderBean>) = print("onUnAckPurchaseListFetched", unAckPurchaseList)
    /**
     * A null errorMsg prints as the word null.
     */
    override fun onAckPurchaseCallBack(isSuccess: Boolean, errorMsg: String?) = print("onAckPurchaseCallBack", isSuccess, errorMsg)
    override fun onReviewTriggerFail(errorMsg: String) = print("onReviewTriggerFail", errorMsg)
    override fun onAdjustCallBack(isSuccess: Boolean, network: String, campaign: String, adGroup: String, creative: String) =
        print("onAdjustCallBack", isSuccess, network, campaign, adGroup, creative)
    override fun onPushMessageClick(pushId: String) = print("onPushMessageClick", pushId)
    override fun onSdkLogin(isSuccess: Boolean, response: LoginResponse?, errorMsg: String?) = print("onSdkLogin", isSuccess, response, errorMsg)
    override fun onGameStrategyUpdate(isSuccess: Boolean, strategyMap: Map<String, GameStrategy>) = print("onGameStrategyUpdate", isSuccess, strategyMap)
}
