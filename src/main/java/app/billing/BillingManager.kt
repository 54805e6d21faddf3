/*
 * Connects Play Billing for the products listed in the SDK config and passes the billing results
 * to SdkManager's listener. start splits the configured ids into in-app and subscription query
 * lists, builds one BillingClient whose purchase updates go to onPurchasesUpdated, and opens the
 * connection through BillingSetupListener. queryProductDetails fills the shared
 * PurchaseReporter.productInfos, notifies the listener, then queries the owned purchases of the
 * same type. Owned purchases are handed to PurchaseIndexContinuation, and newly bought ones to
 * PurchaseFlowContinuation, each on the main dispatcher. launchBillingFlow works only after
 * productInfos holds the product, and failures become ErrorType and BillingCode pairs that are
 * sent only while a listener is set.
 */
package app.billing

import strings.StringDecryptor
import app.analytics.DebugLog
import app.analytics.MmkvStore
import sdk.core.SdkManager

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.evlaLin.mediation.sdk.EvlaLinSdkListener
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.enums.SupportState
import com.evlaLin.mediation.sdk.models.BillingResponse
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Wraps Play's BillingClient: connects, queries the products of the config and the purchases still
 * owned, runs the purchase flow (order → Play → data check) and hands the results to the game.
 */
class BillingManager(
    context: Context,
    private val inAppProducts: ArrayList<QueryProductDetailsParams.Product>,
    private val subscriptionProducts: ArrayList<QueryProductDetailsParams.Product>,
) {
    /**
     * Assigned once in init. Every use goes through ?., so calls do nothing while it is null.
     */
    @JvmField
    var billingClient: BillingClient? = null

    /**
     * isBillingReady needs this flag as well as client.isReady. Nothing in this class sets it to
     * true.
     */
    @JvmField
    var setupFinished = false

    /**
     * Read from SdkManager on every access, so a listener set or cleared later takes effect at
     * once.
     */
    val listener: EvlaLinSdkListener? get() = SdkManager.sdkListener

    /**
     * Declared above the init block, so it is already assigned when the builder receives it. Moved
     * below init, it would still be null at that point.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }

    init {
        billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).build()
    }

    fun startConnection() {
        billingClient?.startConnection(BillingSetupListener(this, inAppProducts, subscriptionProducts))
    }

    fun scheduleReconnect() {
        // Each call posts its own retry on the main looper after 3000 ms. Repeated calls are not
        // merged, so each one posts another retry.
        Handler(Looper.getMainLooper()).postDelayed({ startConnection() }, RECONNECT_DELAY_MILLIS)
    }

    fun isBillingReady(): Boolean = setupFinished && billingClient?.isReady == true

    fun logDebug(message: String) {
        DebugLog.logDebug(DebugLog.TAG, message)
    }

    /**
     * type is used only as a log prefix. An error or an empty result is logged and stops the
     * chain, so no purchase query follows.
     */
    fun queryProductDetails(type: String, products: ArrayList<QueryProductDetailsParams.Product>) {
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        billingClient?.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty()) {
                logDebug(type + billingResult.debugMessage)
                return@queryProductDetailsAsync
            }
            for (details in productDetailsList) {
                // Any earlier entry with the same id is removed first, so re-querying a product
                // replaces its ProductInfo instead of adding a second one.
                PurchaseReporter.productInfos.removeAll { it.product == details.productId }
                PurchaseReporter.productInfos.add(ProductInfo(skuProductTypeOf(details.productId), details))
            }
            listener?.onProductsFetched(PurchaseReporter.productInfos)
            // The follow-up query type comes from the first result only. start builds each list
            // with a single product type, so one list never mixes SUBS and INAPP.
            if (productDetailsList[0].productType == BillingClient.ProductType.SUBS) {
                queryPurchases(ProductType.SUBS)
            } else {
                queryPurchases(ProductType.INAPP)
            }
        }
    }

    fun queryPurchases(productType: ProductType) {
        // The enum ordinal is looked up in ProductTypeSwitchMap. Only the value 2 selects SUBS,
        // and every other value falls back to INAPP.
        val type = when (ProductTypeSwitchMap.`$EnumSwitchMapping$0`[productType.ordinal]) {
            2 -> BillingClient.ProductType.SUBS
            else -> BillingClient.ProductType.INAPP
        }
        val params = QueryPurchasesParams.newBuilder().setProductType(type).build()
        billingClient?.queryPurchasesAsync(params) { billingResult, purchases ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                logDebug(billingResult.debugMessage)
                return@queryPurchasesAsync
            }
            // Pending purchases are left out, and mapNotNull drops purchases whose product is not
            // yet in productInfos.
            val purchaseInfos = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                .mapNotNull { toPurchaseInfo(it) }
            listener?.onPurchasedProductsFetched(productType, purchaseInfos)
            // purchases still owned are verified again, as new ones are
            for (purchaseInfo in purchaseInfos) {
                // Each owned purchase gets its own coroutine on the main dispatcher, so the checks
                // run independently and may finish in any order.
                CoroutineScope(Dispatchers.Main).launch {
                    PurchaseIndexContinuation(purchaseInfo, productType, this@BillingManager).invoke(this)
                }
            }
        }
    }

    fun launchPurchaseFlow(activity: Activity, productId: String) {
        // PurchaseReportTask runs on the IO dispatcher so that its work stays off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            PurchaseReportTask(productId, this@BillingManager, activity).run()
        }
    }

    fun launchSubscribeFlow(activity: Activity, productId: String) {
        // The support state's ordinal is mapped through SupportStateSwitchMap: 1 proceeds, 2
        // reports a disconnected client, 3 reports an unsupported feature, and any other value
        // does nothing.
        when (SupportStateSwitchMap.`$EnumSwitchMapping$0`[subscriptionSupportState().ordinal]) {
            1 -> launchPurchaseFlow(activity, productId)
            2 -> reportError(ErrorType.CLIENT_DISCONNECTED, BillingCode.CODE_CLIENT_DISCONNECTED)
            3 -> reportError(ErrorType.FEATURE_NOT_SUPPORTED, BillingCode.CODE_FEATURE_NOT_SUPPORTED)
        }
    }

    fun subscriptionSupportState(): SupportState {
        val client = billingClient
        // A null or not-ready client returns DISCONNECTED without calling isFeatureSupported.
        if (client == null || !client.isReady) {
            return SupportState.DISCONNECTED
        }
        val result = client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        return when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> SupportState.SUPPORTED
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> SupportState.DISCONNECTED
            else -> SupportState.NOT_SUPPORTED
        }
    }

    // The order is created: Play's purchase flow runs, its result comes to onPurchasesUpdated.
    fun launchBillingFlow(activity: Activity, productId: String) {
        // Before queryProductDetails has succeeded for this id, the lookup finds nothing and
        // PRODUCT_NOT_EXIST is reported.
        val productInfo = PurchaseReporter.productInfos.firstOrNull { it.product == productId }
        if (productInfo == null) {
            reportError(ErrorType.PRODUCT_NOT_EXIST, BillingCode.CODE_PRODUCT_NOT_EXIST)
            return
        }
        val detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productInfo.productDetails)
        // Only the first subscription offer's token is used. One-time products have no such offer,
        // so no token is set for them.
        productInfo.subscriptionOfferDetails?.firstOrNull()?.let { detailsParams.setOfferToken(it.offerToken) }
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(detailsParams.build()))
            .build()
        // With no client the call returns silently and reports no error.
        val billingResult = billingClient?.launchBillingFlow(activity, flowParams) ?: return
        // OK only means that Play's screen was launched. The outcome of the purchase arrives later
        // in onPurchasesUpdated.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            reportBillingResult(billingResult)
        }
    }

    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // An OK code with null purchases also goes to reportBillingResult, where OK is not listed
        // and maps to ErrorType.ERROR.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
            reportBillingResult(billingResult)
            return
        }
        // Scheduled once per update, before any purchase is filtered out.
        SdkManager.scheduleDismissDialog()
        for (purchase in purchases) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                continue
            }
            // Purchases whose product is not in productInfos are skipped without any report.
            val purchaseInfo = toPurchaseInfo(purchase) ?: continue
            // the order id that the order request kept for this product
            val wOrderId = MmkvStore.getString(StringDecryptor.decrypt("", "") + purchaseInfo.product, "")
            handlePurchase(purchaseInfo, wOrderId, true)
        }
    }

    // A paid purchase with its order: the backend checks it (PurchaseFlowContinuation → DataCheckRequestSender).
    fun handlePurchase(purchaseInfo: PurchaseInfo, wOrderId: String?, isNew: Boolean) {
        // Without a loaded config the purchase is dropped silently.
        val sdkConfig = SdkManager.loadConfig() ?: return
        val productInfo = purchaseInfo.productInfo
        // The product type and the dollar price are passed to the continuation in Ref holder
        // objects rather than as plain values.
        val productType = Ref.IntRef()
        productType.element = PurchaseReporter.getProductType(purchaseInfo.product)
        val dollarPrice = Ref.ObjectRef<String?>()
        // Taken from the config entry with the same product id. It is null when the product is
        // missing from the config list of its type.
        dollarPrice.element = configProducts(purchaseInfo.skuProductType)
            ?.firstOrNull { it.productId == purchaseInfo.product }?.dollar_price
        val priceMicros: Long?
        val currencyCode: String?
        if (purchaseInfo.skuProductType == SkuProductType.SUBSCRIPTION) {
            // Subscriptions are priced from the first pricing phase of the first offer. For
            // example, priceAmountMicros 4990000 gives 4.99 below.
            val pricingPhase = productInfo.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()
            priceMicros = pricingPhase?.priceAmountMicros
            currencyCode = pricingPhase?.priceCurrencyCode
        } else {
            priceMicros = productInfo.oneTimePurchaseOfferDetails?.priceAmountMicros
            currencyCode = productInfo.oneTimePurchaseOfferDetails?.priceCurrencyCode
        }
        val continuation = PurchaseFlowContinuation(
            purchaseInfo,
            sdkConfig,
            productType,
            dollarPrice,
            (priceMicros ?: 0L) / 1_000_000.0,
            currencyCode ?: "",
            wOrderId ?: "",
            purchaseInfo.purchaseToken,
            productInfo,
            purchaseInfo.orderId,
            this,
            isNew,
        )
        CoroutineScope(Dispatchers.Main).launch { continuation.invoke(this) }
    }

    private fun toPurchaseInfo(purchase: Purchase): PurchaseInfo? {
        // Takes the first ProductInfo in list order whose id appears in purchase.products. For a
        // purchase holding several products, only that one is used.
        val productInfo = PurchaseReporter.productInfos.firstOrNull { it.product in purchase.products } ?: return null
        return PurchaseInfo(productInfo, purchase)
    }

    private fun reportError(errorType: ErrorType, code: Int) {
        // Without a listener the error is dropped and never reaches BillingResponseHandler.
        if (listener != null) {
            BillingResponseHandler.handleBillingResponse(this, BillingResponse(errorType, BillingCode.getMessageByCode(code), code))
        }
    }

    private fun reportBillingResult(billingResult: BillingResult) {
        // Play codes not listed here, OK included, fall back to ErrorType.ERROR.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> reportError(ErrorType.USER_CANCELED, BillingCode.CODE_USER_CANCELED)
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> reportError(ErrorType.SERVICE_UNAVAILABLE, BillingCode.CODE_SERVICE_UNAVAILABLE)
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> reportError(ErrorType.BILLING_UNAVAILABLE, BillingCode.CODE_BILLING_UNAVAILABLE)
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> reportError(ErrorType.ITEM_UNAVAILABLE, BillingCode.CODE_ITEM_UNAVAILABLE)
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> reportError(ErrorType.DEVELOPER_ERROR, BillingCode.CODE_DEVELOPER_ERROR)
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> reportError(ErrorType.ITEM_ALREADY_OWNED, BillingCode.CODE_ITEM_ALREADY_OWNED)
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> reportError(ErrorType.CLIENT_DISCONNECTED, BillingCode.CODE_CLIENT_DISCONNECTED)
            BillingClient.BillingResponseCode.NETWORK_ERROR -> reportError(ErrorType.NETWORK_ERROR, BillingCode.CODE_NETWORK_ERROR)
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> reportError(ErrorType.FEATURE_NOT_SUPPORTED, BillingCode.CODE_FEATURE_NOT_SUPPORTED)
            else -> reportError(ErrorType.ERROR, BillingCode.CODE_ERROR)
        }
    }

    companion object {
        private const val RECONNECT_DELAY_MILLIS = 3000L

        val tag: String get() = DebugLog.TAG

        /**
         * Start-up: the billing connection opens and the products of the config (gp_config) are queried.
         */
        @JvmStatic
        fun start(context: Context) {
            val inAppProducts = ArrayList<QueryProductDetailsParams.Product>()
            val subscriptionProducts = ArrayList<QueryProductDetailsParams.Product>()
            for (skuProductType in SkuProductType.values()) {
                // The ordinal is mapped through SkuProductTypeSwitchMap, and only the value 3
                // marks subscriptions. Consumable and non-consumable ids therefore both go into
                // the one in-app list.
                val subscription = SkuProductTypeSwitchMap.`$EnumSwitchMapping$0`[skuProductType.ordinal] == 3
                configProducts(skuProductType)?.forEach {
                    val product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it.productId)
                        .setProductType(if (subscription) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP)
                        .build()
                    if (subscription) subscriptionProducts.add(product) else inAppProducts.add(product)
                }
            }
            // True when at least one product id was found in the config.
            PurchaseReporter.initialized = inAppProducts.isNotEmpty() || subscriptionProducts.isNotEmpty()
            val manager = BillingManager(context, inAppProducts, subscriptionProducts)
            // The callback and the processing flag are set before connecting, so they are already
            // in place when the setup listener runs.
            PurchaseReporter.callback = manager
            PurchaseReporter.processing = true
            manager.startConnection()
        }

        /**
         * Returns null when there is no config or no gp_config.
         */
        private fun configProducts(skuProductType: SkuProductType) = SdkManager.loadConfig()?.gp_config?.let {
            when (skuProductType) {
                SkuProductType.CONSUMABLE -> it.consumableIds
                SkuProductType.NON_CONSUMABLE -> it.nonConsumableIds
                SkuProductType.SUBSCRIPTION -> it.subscribeIds
            }
        }

        /**
         * If an id appears in several lists, the first type in values() order wins. An id found in
         * no list defaults to CONSUMABLE.
         */
        private fun skuProductTypeOf(productId: String): SkuProductType =
            SkuProductType.values().firstOrNull { type -> configProducts(type)?.any { it.productId == productId } == true }
                ?: SkuProductType.CONSUMABLE
    }
}
