/*
 * Holds billing state shared across the process in one object and turns completed purchases into
 * revenue reports. reportPurchase reads price and currency from the first subscription pricing
 * phase or from the one-time offer, sends them to ThinkingAnalyticsHelper, and, when the loaded
 * config has a non-blank Adjust revenue token, also to Adjust and AdStrategyManager. It then fires
 * a per-product Adjust event at most once, remembered through an MmkvStore flag. startAckTimer
 * schedules a report of unacknowledged orders thirty seconds later and restarts that wait on each
 * call. The lists and maps are plain mutable collections that any caller can change; only
 * concurrentCache is a concurrent map.
 */
package app.billing

import ack.AdStrategyManager
import ack.fetchUnAckOrders
import ack.sendAckRequest
import app.analytics.DebugLog
import app.analytics.GsonHolder
import app.analytics.MmkvStore
import app.analytics.ThinkingAnalyticsHelper
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.evlaLin.mediation.sdk.FoolTools
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import strings.StringDecoder2
import sdk.core.AppendStringToBuilder
import sdk.core.AppendStringToString
import sdk.core.AppendToString
import sdk.core.SdkManager

object PurchaseReporter {
    @JvmField
    var initialized = false
    /**
     * Must be set before billingManager is read, since that getter applies !! to it.
     */
    @JvmField
    var callback: BillingManager? = null
    @JvmField
    val skuList = ArrayList<PurchaseInfo>()
    @JvmField
    val subscriptionList = ArrayList<PurchaseInfo>()
    @JvmField
    val productInfos = ArrayList<ProductInfo>()
    @JvmField
    val callbackParams = HashMap<String, String>()
    @JvmField
    val orderMap = HashMap<String, String>()
    /**
     * purchasesByToken returns this same map, so writes through either name are seen by both.
     */
    @JvmField
    val concurrentCache = ConcurrentHashMap<String, PurchaseInfo>()
    /**
     * isConnected is true only when this flag is set and callback reports billing as ready.
     */
    @JvmField
    var processing = false
    @JvmField
    var lastProductId: String? = null

    // Other names of the fields above on the purchase path.
    val isConnected: Boolean get() = processing && callback?.isBillingReady() == true
    /**
     * Throws NullPointerException while callback is null, whereas isConnected just returns false
     * then.
     */
    val billingManager: BillingManager get() = callback!!
    /**
     * Returns the list itself, so callers that add or remove entries change skuList directly.
     */
    val ownedProducts: ArrayList<PurchaseInfo> get() = skuList
    val subscriptions: ArrayList<PurchaseInfo> get() = subscriptionList
    val purchasesByToken: ConcurrentHashMap<String, PurchaseInfo> get() = concurrentCache

    /**
     * Delay, in milliseconds, between the latest startAckTimer call and the order report.
     */
    private const val ACK_TIMER_MILLIS = 30000L
    private var ackTimer: Job? = null

    // Once a purchase flow has started, the orders the game has not acked yet are reported to it.
    @JvmStatic
    fun startAckTimer() {
        // Cancelling the pending job first means several calls within 30 seconds leave one report,
        // timed from the last call.
        ackTimer?.cancel()
        // Each call makes a new IO-dispatcher scope; only cancel() on ackTimer stops the job.
        ackTimer = CoroutineScope(Dispatchers.IO).launch {
            delay(ACK_TIMER_MILLIS)
            reportOrderList()
        }
    }

    /**
     * Suspends, so it must be called from a coroutine.
     */
    suspend fun ackPurchase(purchaseToken: String) = sendAckRequest(purchaseToken)

    suspend fun reportOrderList() = fetchUnAckOrders()

    /**
     * The second argument reaches reportPurchase as its eventType, whatever the caller passes.
     */
    @JvmStatic
    fun handlePurchase(info: PurchaseInfo, orderId: String) = reportPurchase(info, orderId)

    @JvmStatic
    fun validateSdkUser() {
        // Returns quietly when no sign list is configured.
        val signList = SdkManager.sdkSignList ?: return
        // Entries are trimmed before the check; a match is logged, and when no entry matches the
        // elvis throws IllegalArgumentException.
        signList.firstOrNull { FoolTools.isYou(SdkManager.getApplication(), it.trim()) }
            ?.let {
                DebugLog.logDebug(DebugLog.TAG, StringDecoder2.decode("", ""))
            } ?: throw IllegalArgumentException(StringDecoder2.decode("", ""))
    }

    // 1 = consumable (also the default), 2 = other one-time product, 3 = subscription
    @JvmStatic
    fun getProductType(productId: String): Int = productInfos.firstOrNull { it.product == productId }?.skuProductType?.let { skuProductType ->
            when (skuProductType) {
                // A SUBSCRIPTION product maps to 3, any other listed type to 2; a product absent
                // from productInfos, or with no type, falls through to the final 1.
                SkuProductType.CONSUMABLE -> 1
                SkuProductType.SUBSCRIPTION -> 3
                else -> 2
            }
        } ?: 1

    /**
     * Analytics are sent on every call, while the per-product Adjust event at the end fires at
     * most once per stored flag.
     */
    @JvmStatic
    fun reportPurchase(info: PurchaseInfo, eventType: String) {
        // Subscriptions take price and currency from the first offer's first pricing phase; other
        // types take them from the one-time offer details.
        if (info.skuProductType == SkuProductType.SUBSCRIPTION) {
            // Micros are divided by 1,000,000, so 4990000 becomes 4.99, and a missing price
            // becomes 0.0; get(0) throws if the offer or phase list is empty.
            val priceMicros = info.productInfo?.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.priceAmountMicros
            val currencyCode = info.productInfo?.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.priceCurrencyCode
            // Type code 3 matches getProductType's subscription code.
            ThinkingAnalyticsHelper.trackAdRevenue(
                priceMicros?.div(1_000_000.0) ?: 0.0,
                3,
                info.orderId,
                info.product,
                info.productInfo?.name ?: info.product,
                currencyCode
                    ?: StringDecoder2.decode("", ""),
                eventType
            )
            // The Adjust and AdStrategyManager reports run only when the config, its adjust
            // section and a non-blank trimmed token all exist.
            SdkManager.loadConfig()?.adjust_config?.sdk_iap_revenue_token?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.let { token ->
                    val event = AdjustEvent(token).apply {
                        setRevenue(
                            priceMicros?.div(1_000_000.0) ?: 0.0,
                            currencyCode ?: StringDecoder2.decode("", "")
                        )
                        addCallbackParameter(StringDecoder2.decode("", ""), info.orderId)
                        addCallbackParameter(StringDecoder2.decode("", ""), eventType)
                        addCallbackParameter(StringDecoder2.decode("", ""), info.product)
                        addCallbackParameter(StringDecoder2.decode("", ""), info.productInfo?.name ?: info.product)
                        // Added only when callbackParams holds an entry keyed by this product id.
                        callbackParams[info.product]?.let { addCallbackParameter(StringDecoder2.decode("", ""), it) }
                    }
                    Adjust.trackEvent(event)
                    // The !! on productInfo and its name throws for a purchase lacking them, after
                    // Adjust has already tracked the revenue event.
                    AdStrategyManager.logEvent(
                        info.product,
                        info.productInfo!!.name!!,
                        priceMicros?.div(1_000_000.0) ?: 0.0,
                        currencyCode ?: StringDecoder2.decode("", ""),
                        info.orderId
                    )
                }
        } else {
            val priceMicros = info.productInfo?.oneTimePurchaseOfferDetails?.priceAmountMicros
            val currencyCode = info.productInfo?.oneTimePurchaseOfferDetails?.priceCurrencyCode
            // Consumables report type 1 and every other non-subscription type reports 2, as in
            // getProductType.
            ThinkingAnalyticsHelper.trackAdRevenue(
                priceMicros?.div(1_000_000.0) ?: 0.0,
                if (info.skuProductType == SkuProductType.CONSUMABLE) 1 else 2,
                info.orderId,
                info.product,
                info.productInfo?.name ?: info.product,
                currencyCode
                    ?: StringDecoder2.decode("", ""),
                eventType
            )
            // Same token gate and Adjust payload as the subscription branch, using one-time
            // prices.
            SdkManager.loadConfig()?.adjust_config?.sdk_iap_revenue_token?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.let { token ->
                    val event = AdjustEvent(token).apply {
                        setRevenue(
                            priceMicros?.div(1_000_000.0) ?: 0.0,
                            currencyCode ?: StringDecoder2.decode("", "")
                        )
                        addCallbackParameter(StringDecoder2.decode("", ""), info.orderId)
                        addCallbackParameter(StringDecoder2.decode("", ""), eventType)
                        addCallbackParameter(StringDecoder2.decode("", ""), info.product)
                        addCallbackParameter(StringDecoder2.decode("", ""), info.productInfo?.name ?: info.product)
                        callbackParams[info.product]?.let { addCallbackParameter(StringDecoder2.decode("", ""), it) }
                    }
                    Adjust.trackEvent(event)
                    AdStrategyManager.logEvent(
                        info.product,
                        info.productInfo!!.name!!,
                        priceMicros?.div(1_000_000.0) ?: 0.0,
                        currencyCode ?: StringDecoder2.decode("", ""),
                        info.orderId
                    )
                }
        }

        // The key is built from the product id alone, so the once-only flag applies per product,
        // not per order.
        val trackingKey = AppendStringToString.append("", "", StringBuilder(), info.product)
        val alreadyTracked = MmkvStore.getBoolean(trackingKey, false)
        // A flagged product is logged and skipped, so later purchases of it never fire this event
        // again while the flag is stored.
        if (alreadyTracked) {
            DebugLog.logError(DebugLog.TAG, AppendToString.append("", "", AppendStringToBuilder.append("", "", StringBuilder(), trackingKey)))
            return
        }
        val extraParams = AdStrategyManager.extraParams
        // The flag is written only when extraParams maps this key to an Adjust token; otherwise
        // nothing is stored and the next purchase checks again.
        if (extraParams != null && extraParams.containsKey(trackingKey)) {
            val adjustEvent = AdjustEvent(AdStrategyManager.extraParams?.get(trackingKey))
            Adjust.trackEvent(adjustEvent)
            DebugLog.logDebug(
                DebugLog.TAG,
                AppendToString.append("", "", StringBuilder().append(StringDecoder2.decode("", "")).append(GsonHolder.toJson(adjustEvent)))
            )
            // Set only after Adjust.trackEvent has been called for this key.
            MmkvStore.putBoolean(trackingKey, true)
            return
        }
        // Reached when extraParams is null or lacks the key; only an error log results.
        DebugLog.logError(DebugLog.TAG, AppendToString.append("", "", AppendStringToBuilder.append("", "", StringBuilder(), trackingKey)))
    }
}
