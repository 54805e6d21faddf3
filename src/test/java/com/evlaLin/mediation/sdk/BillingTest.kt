/*
 * Tests billing through EvlaLinSdk: fetching products and owned purchases at start, purchase and
 * subscribe requests, the loading dialog, and what follows the order, Play-flow and data-check
 * answers. startSdk puts two in-app products and one subscription into BillingClient's static
 * lists, clears PurchaseReporter's static state and the last purchase time, then initialises the
 * SDK and registers a RecordingListener. Backend steps end in uncaught errors, so backendError
 * polls the shared error list for one that names ack.RequestLauncher under a given caller's frame.
 * Later tests play the backend's answers by calling PurchaseCallbackHandler and
 * PurchaseFlowContinuation.startPurchaseFlow directly. They then read the listener's calls and the
 * SDK's purchase queries.
 */
package com.evlaLin.mediation.sdk

import ack.CreateOrderCallback
import ack.DataCheckCallback
import android.app.Activity
import android.os.Looper
import android.view.View
import app.billing.PurchaseCallbackHandler
import app.billing.PurchaseFlowContinuation
import app.billing.PurchaseReporter
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import java.security.NoSuchAlgorithmException
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sdk.core.SdkManager

// Issue 6: billing through EvlaLinSdk with the Play Billing stand-in. The SDK's backend client (ack.RequestLauncher)
// can't initialise: its media type is a hidden string and "".toMediaType() throws, so every backend step (the order,
// the data check) ends in that error, uncaught, and the game hears nothing from it.
@RunWith(RobolectricTestRunner::class)
class BillingTest {
    /**
     * Fetched as a consumable, as productsAndOwnedPurchasesAreFetchedAtStart asserts; noAds comes
     * back non-consumable and vip a subscription.
     */
    private val coins = "example.coins.100"
    private val noAds = "example.remove_ads"
    private val vip = "example.vip.monthly"
    /**
     * Thread-safe, since the default handler appends from worker threads while the test reads.
     */
    private val errors = CopyOnWriteArrayList<Throwable>()
    private val listener = RecordingListener()
    /**
     * Set in startSdk, before any test body runs.
     */
    private lateinit var activity: Activity

    @Before
    fun startSdk() {
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors.add(e) }
        // BillingClient keeps products, purchases and allowPurchases in static state, so each test
        // resets them.
        BillingClient.products.clear()
        BillingClient.purchases.clear()
        BillingClient.allowPurchases = false
        // Prices are in micros, as Play Billing gives them: 990_000 is 0.99 USD.
        BillingClient.products += ProductDetails(coins, BillingClient.ProductType.INAPP, "Coins", ProductDetails.OneTimePurchaseOfferDetails(990_000, "USD"))
        BillingClient.products += ProductDetails(noAds, BillingClient.ProductType.INAPP, "No ads", ProductDetails.OneTimePurchaseOfferDetails(2_990_000, "USD"))
        val phases = ProductDetails.PricingPhases(listOf(ProductDetails.PricingPhase(4_990_000, "USD")))
        // The subscription carries one offer with a single pricing phase.
        BillingClient.products += ProductDetails(vip, BillingClient.ProductType.SUBS, "VIP", subscriptionOfferDetails = listOf(ProductDetails.SubscriptionOfferDetails("offer", phases)))
        // a fresh process: the SDK's objects outlive a test
        PurchaseReporter.productInfos.clear()
        PurchaseReporter.skuList.clear()
        PurchaseReporter.subscriptionList.clear()
        // Reset so a purchase early in a test is not taken as a repeat of the previous test's.
        SdkManager.lastPurchaseTime = 0L
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        EvlaLinSdk.init(RuntimeEnvironment.getApplication()) // billing's answers wait on the main looper
        EvlaLinSdk.registerSdkListener(activity, listener)
    }

    @After
    fun closeDialog() = SdkManager.dismissLoadingDialog()

    /**
     * Runs every main-looper task that is due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Keeps only purchase results, dropping product fetches and the other callbacks.
     */
    private fun purchaseCalls() = listener.calls.filter { it.startsWith("onPurchaseSuccess:") || it.startsWith("onPurchaseFail:") }

    // The RequestLauncher error thrown under the frame of `caller`, waited for.
    private fun backendError(caller: String): Throwable {
        // Walks each error's cause chain. It matches when the chain holds a class-initialisation
        // failure, names RequestLauncher in text or a frame, and has a frame whose class starts
        // with caller.
        fun find() = errors.firstOrNull { e ->
            val chain = generateSequence(e) { it.cause }.toList()
            chain.any { it is ExceptionInInitializerError || it is NoClassDefFoundError } &&
                chain.any { t -> "ack.RequestLauncher" in t.toString() || t.stackTrace.any { it.className == "ack.RequestLauncher" } } &&
                chain.any { t -> t.stackTrace.any { it.className.startsWith(caller) } }
        }
        // Gives up after 10 s of real time; find()!! then throws, failing the test.
        val end = System.currentTimeMillis() + 10_000
        while (find() == null && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        return find()!!
    }

    @Test
    fun productsAndOwnedPurchasesAreFetchedAtStart() {
        // Added before idling, so the start-up purchase query sees it.
        BillingClient.purchases += Purchase(listOf(noAds), "token-owned", "GPA.owned")
        idle()
        // The counts 2 and 3 match the two in-app products and then all three.
        assertEquals(listOf("onProductsFetched:2", "onProductsFetched:3"), listener.named("onProductsFetched"))
        assertEquals(listOf(coins, noAds, vip), EvlaLinSdk.getProductList().map { it.product })
        assertEquals(listOf(SkuProductType.CONSUMABLE, SkuProductType.NON_CONSUMABLE, SkuProductType.SUBSCRIPTION),
            EvlaLinSdk.getProductList().map { it.skuProductType })
        // One owned in-app purchase (token-owned) and no subscriptions.
        assertEquals(listOf("onPurchasedProductsFetched:INAPP,1", "onPurchasedProductsFetched:SUBS,0"), listener.named("onPurchasedProductsFetched"))
        // the owned purchase is verified again: a new order, which stops at RequestLauncher
        backendError("ack.CreateOrderTask")
        // The owned purchase is not listed, since its verification never completes.
        assertTrue(EvlaLinSdk.getPurchaseInfoList().isEmpty())
    }

    @Test
    fun purchaseWithBillingNotReadyFailsWithClientNotReadyAndARepeatWithin800msIsIgnored() {
        idle()
        // Ending the connection leaves billing not ready for the calls below.
        PurchaseReporter.billingManager.billingClient!!.endConnection()
        EvlaLinSdk.purchase(activity, coins)
        // Sent straight after the first, inside 800 ms, so it is dropped without a callback.
        EvlaLinSdk.purchase(activity, coins)
        assertEquals(listOf("onPurchaseFail:$coins,100000,CLIENT_NOT_READY"), purchaseCalls())
        // A loading dialog was shown and is already closed by the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // 850 ms is past the 800 ms window, so the next call is handled and reports again.
        Thread.sleep(850)
        EvlaLinSdk.purchase(activity, coins)
        assertEquals(2, purchaseCalls().size)
    }

    @Test
    fun purchaseLetThroughStopsAtTheOrderWithTheDialogShowing() {
        BillingClient.allowPurchases = true
        idle()
        EvlaLinSdk.purchase(activity, noAds)
        // The order is created from PurchaseReportTask and stops there.
        backendError("app.billing.PurchaseReportTask")
        idle()
        // With no order answer, the dialog stays up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The product is remembered before the order goes out.
        assertEquals(noAds, PurchaseReporter.lastProductId)
        assertTrue(purchaseCalls().isEmpty())
        assertTrue(BillingClient.purchases.isEmpty()) // Play's flow never started
    }

    @Test
    fun subscribeShowsTheDialogAndStopsAtTheOrder() {
        idle()
        EvlaLinSdk.subscribe(activity, vip)
        // The dialog shows within subscribe, before the order fails.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        backendError("app.billing.PurchaseReportTask")
        assertEquals(vip, PurchaseReporter.lastProductId)
        assertTrue(purchaseCalls().isEmpty())
    }

    @Test
    fun loadingDialogCloseButtonShowsAfter8sAndDismisses() {
        idle()
        EvlaLinSdk.purchase(activity, coins)
        val dialog = ShadowDialog.getLatestDialog()
        val close = dialog.findViewById<View>(R.id.iv_close)
        // Up to 7.9 s the close button stays GONE; 200 ms more (8.1 s in all) makes it VISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900))
        assertEquals(View.GONE, close.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(View.VISIBLE, close.visibility)
        // Clicking close dismisses the dialog.
        close.performClick()
        assertFalse(dialog.isShowing)
    }

    // The data check's passing answer for a Play purchase of the product, played as DataCheckRequestSender's callback would give it.
    private fun dataCheckPassed(productInfo: ProductInfo, isRestore: Boolean, dollarPrice: String?) {
        // Token "t-" and order id "GPA-" plus the product id, e.g. "t-example.coins.100".
        val info = PurchaseInfo(productInfo, Purchase(listOf(productInfo.product), "t-" + productInfo.product, "GPA-" + productInfo.product))
        // "W1" is the same order id the order-answer tests use;
        // dataCheckAnswerLeavesPurchasesBehind passes false with 130006 in these places instead to
        // get a consume failure.
        PurchaseFlowContinuation.startPurchaseFlow(info.purchaseToken, "W1", productInfo, info.orderId, info, PurchaseReporter.billingManager, true, true, -1, "", isRestore, dollarPrice)
    }

    // From here the backend's answers (which RequestLauncher can't fetch) are played by the test.
    @Test
    fun orderAnswerStartsPlayWhichEndsUnpaidOrReportsThePlatformError() {
        idle()
        EvlaLinSdk.purchase(activity, coins)
        // The order answer is played as a success with order W1; with allowPurchases left false,
        // Play's flow ends unpaid, reported as USER_CANCELED (140000).
        PurchaseCallbackHandler(PurchaseReporter.billingManager, activity, coins)(true, "W1", 0, "")
        idle()
        assertEquals(listOf("onPurchaseFail:$coins,140000,USER_CANCELED"), purchaseCalls())
        // That failure also closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // A failed order answer passes its code and message through, reported as PLATFORM_ERROR.
        PurchaseCallbackHandler(PurchaseReporter.billingManager, activity, coins)(false, coins, 220002, "no user")
        idle()
        assertEquals("onPurchaseFail:$coins,220002,PLATFORM_ERROR", purchaseCalls().last())
    }

    @Test
    fun paidPlayPurchaseDismissesTheDialogAndStopsAtTheDataCheck() {
        // Allowing purchases lets the Play flow record a paid purchase.
        BillingClient.allowPurchases = true
        idle()
        EvlaLinSdk.purchase(activity, noAds)
        PurchaseCallbackHandler(PurchaseReporter.billingManager, activity, noAds)(true, "W1", 0, "")
        idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Play holds exactly one purchase, for noAds.
        assertEquals(listOf(noAds), BillingClient.purchases.single().products)
        // After payment, the data check goes out and stops at RequestLauncher.
        backendError("ack.DataCheckRequestSender")
        assertTrue(purchaseCalls().isEmpty())
    }

    @Test
    fun dataCheckAnswerLeavesPurchasesBehind() {
        idle()
        val manager = PurchaseReporter.billingManager
        // One passing data check per product: coins, noAds and vip.
        for (productInfo in EvlaLinSdk.getProductList()) {
            dataCheckPassed(productInfo, false, null)
        }
        idle()
        assertEquals(3, listener.named("onPurchaseSuccess").size)
        // noAds stays purchased; isSubscribeValid holds only for the subscription.
        assertTrue(EvlaLinSdk.isNonConsumablePurchased(noAds))
        assertTrue(EvlaLinSdk.isSubscribeValid(vip))
        assertFalse(EvlaLinSdk.isSubscribeValid(noAds))
        // Only the non-consumable and the subscription are kept, in that order; the consumed coins
        // is not listed.
        assertEquals(listOf(noAds, vip), EvlaLinSdk.getPurchaseInfoList().map { it.product })

        // The failure report names this product, not the refused purchase's noAds.
        PurchaseReporter.lastProductId = coins
        val refused = EvlaLinSdk.getPurchaseInfoList()[0]
        // The first kept purchase (noAds) is played with false and 130006, which reports
        // CONSUME_ERROR.
        PurchaseFlowContinuation.startPurchaseFlow(refused.purchaseToken, "W1", refused.productInfo, refused.orderId, refused, manager, true, false, 130006, "refused", false, null)
        idle()
        assertEquals("onPurchaseFail:$coins,130006,CONSUME_ERROR", purchaseCalls().last())
    }

    // An empty order or data-check answer, or an order answer without its data, goes to the error report (which
    // stops at RequestLauncher) instead of being thrown out of OkHttp's callback.
    @Test
    fun emptyOrderAndDataCheckAnswersAreReported() {
        idle()
        val request = Request.Builder().url("http://localhost/").build()
        val call = OkHttpClient().newCall(request)
        fun answer(body: String) = Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body(body.toResponseBody()).build()
        // An empty body, then a code and message with no data.
        for (body in listOf("", "{\"code\":200,\"message\":\"\"}")) {
            // Cleared so each round finds its own error.
            errors.clear()
            CreateOrderCallback(request, "order-1").onResponse(call, answer(body))
            backendError("ack.CreateOrderCallback")
        }
        // A no-op four-argument callback, since only the error report is checked.
        DataCheckCallback(request) { _, _, _, _ -> }.onResponse(call, answer(""))
        backendError("ack.DataCheckCallback")
    }

    // The data check's answer carries on the dollar price that BillingManager.handlePurchase found in the config.
    @Test
    fun newPurchasesAddTheirConfigDollarPricesToThePayTotalAndARestoreAddsNothing() {
        // AdIdFetcher (on IO at init) stores the device id under a hidden key, "" as the total's with the stand-in
        // decryptor; the purchases wait until it is done (CryptoUtils.md5's hidden algorithm then throws).
        val end = System.currentTimeMillis() + 10_000
        // Stops when the error arrives or after 10 s, without failing on a timeout.
        while (errors.none { it is NoSuchAlgorithmException } && System.currentTimeMillis() < end) Thread.sleep(20)
        idle()
        // vip is a restore, so its 4.99 is not added: the total is 0.99 + 2.99 = 3.98.
        for ((product, dollarPrice, isRestore) in listOf(Triple(coins, "0.99", false), Triple(noAds, "2.99", false), Triple(vip, "4.99", true))) {
            dataCheckPassed(EvlaLinSdk.getProductList().single { it.product == product }, isRestore, dollarPrice)
        }
        idle()
        assertEquals(3, listener.named("onPurchaseSuccess").size)
        // The tolerance absorbs float rounding in the sum.
        assertEquals(0.99f + 2.99f, EvlaLinSdk.getPayTotalDollars(), 0.0001f)
    }
}
