/*
 * Continues a purchase after billing. invoke sends the purchase's JSON, signature and product data
 * through a DataCheckRequestSender on the IO dispatcher, and its callback passes the outcome to
 * startPurchaseFlow. That method writes two MMKV string entries, then posts work to the main
 * looper: onConsumablePurchased or onPurchaseOwned on success, reportConsumeError on failure. Both
 * purchase handlers act only when the manager has a listener. They record the purchase in
 * PurchaseReporter's shared collections and notify SdkManager.sdkListener, and a new, non-restored
 * purchase also adds its dollar price to a stored total before PurchaseReporter.handlePurchase is
 * called.
 */
package app.billing

import StringDecoder.StringDecryptor
import app.analytics.DebugLog
import app.analytics.MmkvStore
import app.analytics.ThinkingAnalyticsHelper
import ack.DataCheckRequestSender
import ack.ResultCodeCallBack
import sdk.core.AppendStringToString
import sdk.core.SdkManager

import android.os.Handler
import android.os.Looper

import com.evlaLin.mediation.sdk.bean.SDKConfig
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.models.BillingResponse
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PurchaseFlowContinuation(
    private val purchaseInfo: PurchaseInfo,
    private val sdkConfig: SDKConfig,
    private val counterRef: Ref.IntRef,
    private val stringRef: Ref.ObjectRef<String?>,
    private val amount: Double,
    private val productKey: String?,
    private val extraKey: String,
    private val extraValue: String,
    private val productInfo: ProductInfo,
    private val tag: String,
    private val manager: BillingManager,
    private val flag: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The product is recorded as the last one before the request is sent, so it is set even if
        // verification fails.
        PurchaseReporter.lastProductId = purchaseInfo.product
        val credential = sdkConfig.sdk_app_id
        val secret = purchaseInfo.originalJson
        val signature = purchaseInfo.signature
        // Both ref values are read once here, so later changes to counterRef or stringRef reach
        // neither the request nor the callback.
        val maxCount = counterRef.element
        val filePath = purchaseInfo.product
        val name = stringRef.element
        // The callback forwards extraValue, extraKey, tag and the captured stringRef value, which
        // startPurchaseFlow receives as keySuffix, orderId, purchasedKey and dollarPrice.
        val callback: ResultCodeCallBack<String> = { success: Boolean, responseCode: Int, debugMessage: String, isRestore: Boolean ->
            startPurchaseFlow(
                extraValue,
                extraKey,
                productInfo,
                tag,
                purchaseInfo,
                manager,
                flag,
                success,
                responseCode,
                debugMessage,
                isRestore,
                name,
            )
        }
        // The verification request runs on the IO dispatcher and reports back through the callback
        withContext(
            Dispatchers.IO,
        ) { DataCheckRequestSender(
                credential,
                callback,
                secret,
                signature,
                maxCount,
                filePath,
                name,
                amount,
                productKey!!,
                extraKey,
            ).send()
        }
    }

    companion object {
        /**
         * Handles a verified consumable. If the manager has a listener, the purchase is indexed by
         * token, its product key is marked true in MMKV, the SDK listener is notified and a
         * purchase event is tracked. A restored purchase then only logs its raw JSON.
         */
        fun onConsumablePurchased(
            manager: BillingManager,
            purchaseInfo: PurchaseInfo,
            isRestore: Boolean,
            orderId: String,
            flag: Boolean,
            dollarPrice: String?,
        ) {
            if (manager.listener != null) {
                DebugLog.logDebug(
                    StringDecryptor.decrypt("", ""),
                    StringDecryptor.decrypt("", "") + purchaseInfo.product + StringDecryptor.decrypt("", "") + isRestore
                )
                // Writing a token that is already present replaces the earlier entry.
                PurchaseReporter.purchasesByToken[purchaseInfo.purchaseToken] = purchaseInfo
                val key = AppendStringToString.appendStringAsString("", "", StringBuilder(), purchaseInfo.product)
                MmkvStore.putBoolean(key, true)
                SdkManager.sdkListener?.onPurchaseSuccess(purchaseInfo)
                ThinkingAnalyticsHelper.trackPurchaseEvent(purchaseInfo.product, orderId, flag)
                // Only a new purchase adds to the pay total and goes on to handlePurchase; a
                // restore stops after logging.
                if (!isRestore) {
                    addPayTotal(dollarPrice)
                    PurchaseReporter.handlePurchase(purchaseInfo, orderId)
                    return
                }
                DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", "") + purchaseInfo.originalJson)
            }
        }

        /**
         * Handles a verified non-consumable, subscription or other type with the same listener
         * check, indexing, notification and restore split as onConsumablePurchased. It also keeps
         * the purchase in a per-type list.
         */
        fun onPurchaseOwned(
            manager: BillingManager,
            purchaseInfo: PurchaseInfo,
            isRestore: Boolean,
            orderId: String,
            flag: Boolean,
            dollarPrice: String?,
        ) {
            if (manager.listener != null) {
                DebugLog.logDebug(
                    StringDecryptor.decrypt("", ""),
                    StringDecryptor.decrypt("", "") + purchaseInfo.product + StringDecryptor.decrypt("", "") + isRestore
                )
                // Non-consumables are added to ownedProducts and marked in MMKV. Subscriptions go
                // to the subscriptions list. Any other type gets only the shared steps below.
                if (purchaseInfo.skuProductType == SkuProductType.NON_CONSUMABLE) {
                    // Each owned product is kept only once
                    if (PurchaseReporter.ownedProducts.none { it.product == purchaseInfo.product }) {
                        PurchaseReporter.ownedProducts.add(purchaseInfo)
                    }
                    val key = AppendStringToString.appendStringAsString("", "", StringBuilder(), purchaseInfo.product)
                    MmkvStore.putBoolean(key, true)
                } else if (purchaseInfo.skuProductType == SkuProductType.SUBSCRIPTION) {
                    // The product ID is checked first, so restoring a subscription that is already
                    // listed leaves the list unchanged.
                    if (PurchaseReporter.subscriptions.none { it.product == purchaseInfo.product }) {
                        PurchaseReporter.subscriptions.add(purchaseInfo)
                    }
                }
                PurchaseReporter.purchasesByToken[purchaseInfo.purchaseToken] = purchaseInfo
                SdkManager.sdkListener?.onPurchaseSuccess(purchaseInfo)
                ThinkingAnalyticsHelper.trackPurchaseEvent(purchaseInfo.product, orderId, flag)
                if (!isRestore) {
                    addPayTotal(dollarPrice)
                    PurchaseReporter.handlePurchase(purchaseInfo, orderId)
                    return
                }
                DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", "") + purchaseInfo.originalJson)
            }
        }

        // A new purchase adds its dollar price from the game's config to the total that EvlaLinSdk.getPayTotalDollars reads
        private fun addPayTotal(dollarPrice: String?) {
            // A null or non-numeric price returns early and leaves the total as it is. For
            // example, a stored total of 4.99 plus "0.99" is saved as about 5.98 as a float.
            val price = dollarPrice?.toFloatOrNull() ?: return
            val key = StringDecryptor.decrypt("", "")
            // A missing stored value starts from 0f. If the mmkv instance itself is null, the
            // encode call is skipped and nothing is written.
            MmkvStore.mmkv?.encode(key, (MmkvStore.mmkv?.decodeFloat(key, 0f) ?: 0f) + price)
        }

        /**
         * Reports a failed verification as a CONSUME_ERROR billing response, but only when the
         * manager has a listener.
         */
        fun reportConsumeError(
            manager: BillingManager,
            message: String,
            code: Int,
        ) {
            if (manager.listener != null) {
                BillingResponseHandler.handleBillingResponse(
                    manager,
                    BillingResponse(ErrorType.CONSUME_ERROR, message, code)
                )
            }
        }

        /**
         * Receives the verification outcome from the callback built in invoke and always returns
         * true.
         */
        fun startPurchaseFlow(
            keySuffix: String,
            orderId: String,
            productInfo: ProductInfo,
            purchasedKey: String,
            purchaseInfo: PurchaseInfo,
            manager: BillingManager,
            flag: Boolean,
            success: Boolean,
            responseCode: Int,
            debugMessage: String,
            isRestore: Boolean,
            dollarPrice: String?,
        ): Any {
            // These two writes happen before success is checked, so they are stored for failed
            // verifications too. The second one resets the product's entry to an empty string.
            MmkvStore.putString(StringDecryptor.decrypt("", "") + keySuffix, orderId)
            MmkvStore.putString(StringDecryptor.decrypt("", "") + productInfo.product, "")
            if (success) {
                MmkvStore.putBoolean(purchasedKey, true)
                // Only CONSUMABLE goes to onConsumablePurchased. Every other type, including
                // subscriptions, goes to onPurchaseOwned.
                if (purchaseInfo.skuProductType == SkuProductType.CONSUMABLE) {
                    Handler(Looper.getMainLooper()).post {
                        onConsumablePurchased(manager, purchaseInfo, isRestore, orderId, flag, dollarPrice)
                    }
                } else {
                    Handler(Looper.getMainLooper()).post {
                        onPurchaseOwned(manager, purchaseInfo, isRestore, orderId, flag, dollarPrice)
                    }
                }
            } else {
                // The failure is logged through the manager right away, while the error report
                // itself is posted to the main looper.
                val message = AppendStringToString.appendStringAsString("", "", StringBuilder(), debugMessage)
                manager.logDebug(message)
                Handler(Looper.getMainLooper()).post {
                    reportConsumeError(manager, debugMessage, responseCode)
                }
            }
            return true
        }
    }
}
