/*
 * Declares the callbacks the SDK uses to report ad display results, Google in-app purchase queries
 * and purchases, and order acknowledgement. It also reports review-trigger failures, Adjust
 * attribution, push clicks, login and game-strategy updates.
 */
package com.evlaLin.mediation.sdk

import com.evlaLin.mediation.sdk.bean.GameStrategy
import com.evlaLin.mediation.sdk.bean.LoginResponse
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo

interface EvlaLinSdkListener {

    //激励广告是否展示成功
    fun onRewardVideoShow(adScene: String)
    //激励广告是否关闭广告(获得奖励了也是会回调这个方法)
    fun onRewardVideoClose(adScene: String, isUserRewarded: Boolean)
    //激励广告展示失败
    fun onRewardVideoShowFail(adScene: String, adErrorCode: AdErrorCode)

    //插屏广告展示成功
    fun onInterstitialShow(adScene: String)
    //插屏广告被关闭
    fun onInterstitialClose(adScene: String)
    //插屏广告展示失败
    fun onInterstitialShowFail(adScene: String, adErrorCode: AdErrorCode)

    //广告展示成功
    fun onBannerShow(adScene: String)
    //广告展示失败
    fun onBannerShowFail(adScene: String, adErrorCode: AdErrorCode)
    //广告被隐藏
    fun onBannerRemoved(adScene: String)

    //原生广告展示成功
    fun onNativeShow(adScene: String)
    //原生广告展示失败
    fun onNativeShowFail(adScene: String, adErrorCode: AdErrorCode)
    //原生广告移除
    fun onNativeRemoved(adScene: String)

    //谷歌Iap的商品查询是否成功
    fun onProductsFetched(productList: List<ProductInfo>)
    //谷歌Iap的商品是否存在可消费或没有被确认的商品
    fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>)
    //谷歌Iap的商品购买失败
    fun onPurchaseFail(
        productId: String, errorCode: Int, errorTypeName: String, errorMsg: String
    )

    //谷歌Iap的商品购买成功
    fun onPurchaseSuccess(purchases: PurchaseInfo)

    //确认或消费商品的结果的集合
    fun onUnAckPurchaseListFetched(unAckPurchaseList: List<UnAckOrderBean>)

    //确认订单是否成功回调
    fun onAckPurchaseCallBack(isSuccess: Boolean, errorMsg: String?)

    /**
     * Called only on failure, so no matching success callback is declared here.
     */
    fun onReviewTriggerFail(errorMsg:String)

    /**
     * When isSuccess is false the attribution strings are still non-null, so callers must test the
     * flag rather than check for null.
     */
    fun onAdjustCallBack(
        isSuccess: Boolean,
        network: String,
        campaign: String,
        adGroup: String,
        creative: String
    )

    // 推送消息被点击后的回调
    fun onPushMessageClick(pushId: String)

    /**
     * Both response and errorMsg are nullable, so implementations should branch on isSuccess
     * before reading either.
     */
    fun onSdkLogin(isSuccess: Boolean, response: LoginResponse?, errorMsg: String?)

    /**
     * The map is non-null even on failure, so failure is signalled only by isSuccess.
     */
    fun onGameStrategyUpdate(isSuccess: Boolean, strategyMap: Map<String, GameStrategy>)

}
