/*
 * Exercises the SDK's backend paths under Robolectric: acknowledging a cached purchase, fetching
 * the un-acked order list, feeding hand-built OkHttp responses straight into AckCallback and
 * UnAckOrderCallback, the start-up login and the IP-info request. Before each test, start() routes
 * uncaught throwables from every thread into a shared list, builds an activity, initialises the
 * SDK and registers a RecordingListener. Failures show up as uncaught errors on worker threads
 * rather than as listener callbacks. So tests poll that list with waitFor and requestLauncherDied,
 * then idle the main looper before checking which callbacks were posted.
 */
package com.evlaLin.mediation.sdk

import ack.AckCallback
import ack.UnAckOrderCallback
import android.app.Activity
import android.os.Looper
import app.billing.PurchaseReporter
import app.consent.GeoUtils
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.core.PrivacyConsentCallback
import sdk.core.SdkManager
import java.util.concurrent.CopyOnWriteArrayList

// Issue 7: the backend calls. Every URL is a hidden string (""), and so are the cipher transformation
// (CryptoUtils), the digest algorithm (RequestSigner.digestHex) and RequestLauncher's media type, whose
// "".toMediaType() throws in RequestLauncher's initialiser.
@RunWith(RobolectricTestRunner::class)
class BackendTest {
    /**
     * Thread-safe list, since the default handler appends from whichever thread threw while the
     * test thread reads it.
     */
    private val uncaught = CopyOnWriteArrayList<Throwable>()
    /**
     * Records each callback as a string; tests pick them out by callback name with named().
     */
    private val listener = RecordingListener()

    @Before
    fun start() {
        // Installed before init, so errors from work started by init or registration land in the
        // list instead of ending the run; it is set again for every test.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        // Built first: setup() idles the main looper, which would run the login before the listener is there.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        EvlaLinSdk.init(RuntimeEnvironment.getApplication())
        EvlaLinSdk.registerSdkListener(activity, listener)
    }

    /**
     * Builds a consumable purchase whose order id is "order-" plus the token, e.g. ("tok-1",
     * "coins") gives "order-tok-1"; the 2 comes back as the quantity of cache-only entries in the
     * merge test below.
     */
    private fun purchase(token: String, product: String) = PurchaseInfo(
        ProductInfo(SkuProductType.CONSUMABLE, ProductDetails(product, "inapp", product)),
        Purchase(listOf(product), token, "order-$token", 2)
    )

    // The first use of RequestLauncher fails in its initialiser; later uses cannot load the class.
    private fun requestLauncherDied() = uncaught.any {
        (it is ExceptionInInitializerError && it.cause is IllegalArgumentException &&
            it.cause!!.stackTrace.any { f -> f.className == "ack.RequestLauncher" }) ||
            (it is NoClassDefFoundError && it.message!!.contains("ack.RequestLauncher"))
    }

    @Test
    fun ackPurchaseTakesTheTokenFromTheCacheThenDiesInRequestLauncher() {
        // The cache key matches the purchase token, so ackPurchase finds this entry.
        PurchaseReporter.concurrentCache["tok-1"] = purchase("tok-1", "coins")
        EvlaLinSdk.ackPurchase("tok-1")
        // Checked as soon as ackPurchase returns, so the entry leaves the cache before any network
        // work.
        assertFalse(PurchaseReporter.concurrentCache.containsKey("tok-1"))
        // Encrypting fails (hidden cipher), its error path reaches RequestLauncher.notifyWithLog: no callback.
        waitFor { requestLauncherDied() }
        // Runs anything posted to the main thread, so the empty check below also covers late
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), listener.named("onAckPurchaseCallBack"))
    }

    @Test
    fun unAckOrderListDiesInRequestLauncher() {
        // A cached purchase is present, yet the listener must still hear nothing once the fetch
        // stops.
        PurchaseReporter.concurrentCache["tok-2"] = purchase("tok-2", "coins")
        EvlaLinSdk.requestUnAckOrderList()
        waitFor { requestLauncherDied() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), listener.named("onUnAckPurchaseListFetched"))
    }

    @Test
    fun serverAnswerIsMergedWithTheLocalUnAckedCache() {
        var fetched: List<UnAckOrderBean>? = null
        // Delegation sends every other callback to the recording listener; this override keeps the
        // beans themselves, which the recorded strings would lose.
        SdkManager.sdkListener = object : EvlaLinSdkListener by listener {
            override fun onUnAckPurchaseListFetched(unAckPurchaseList: List<UnAckOrderBean>) {
                fetched = unAckPurchaseList
            }
        }
        // Cleared so entries left by earlier tests in the same process do not join the merge.
        PurchaseReporter.concurrentCache.clear()
        PurchaseReporter.concurrentCache["both"] = purchase("both", "coins")
        PurchaseReporter.concurrentCache["local"] = purchase("local", "gems")
        val request = Request.Builder().url("http://localhost/").build()
        // The server lists "server" and "both". "both" is also cached and must appear once, while
        // "local" is only cached and is added after the server's entries.
        val body = """{"code":200,"message":"","trace_id":"","data":[""" +
            """{"purchase_token":"server","w_product_name":"vip","quantity":1},""" +
            """{"purchase_token":"both","w_product_name":"coins","quantity":2}]}"""
        val response = Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body(body.toResponseBody()).build()
        // The callback is called directly with a built response, so nothing is sent; the call
        // object only fills the parameter.
        UnAckOrderCallback(request).onResponse(OkHttpClient().newCall(request), response)
        // Polls rather than checking at once, so it passes whether the list arrives on another
        // thread or through the main looper.
        waitFor { fetched != null }
        assertEquals(
            listOf(UnAckOrderBean("server", "vip", 1), UnAckOrderBean("both", "coins", 2), UnAckOrderBean("local", "gems", 2)),
            fetched
        )
        // Tokens the server already lists are dropped from the cache, leaving only the cache-only
        // one.
        assertEquals(setOf("local"), PurchaseReporter.concurrentCache.keys)
    }

    // An empty answer to the ack or to the un-acked list is reported (stopping at RequestLauncher), not thrown.
    @Test
    fun emptyAckAndUnAckAnswersAreReported() {
        val request = Request.Builder().url("http://localhost/").build()
        // A fresh 200 response with an empty body for each callback, since an OkHttp body can be
        // read only once.
        fun empty() = Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body("".toResponseBody()).build()
        AckCallback(request, "order-1").onResponse(OkHttpClient().newCall(request), empty())
        UnAckOrderCallback(request).onResponse(OkHttpClient().newCall(request), empty())
        // Matches a caught error with a frame whose class name starts with caller, so nested and
        // lambda classes of that callback count too.
        fun reportedBy(caller: String) = uncaught.any { e -> e.stackTrace.any { it.className.startsWith(caller) } }
        // Each callback must leave its own frame in some caught error, besides the RequestLauncher
        // failure.
        waitFor { requestLauncherDied() && reportedBy("ack.AckCallback") && reportedBy("ack.UnAckOrderCallback") }
    }

    @Test
    fun loginFailureReachesOnSdkLogin() {
        // Signing the form fails (hidden digest algorithm) on both tries: LoginFailureNotifier, hidden message.
        waitFor { listener.named("onSdkLogin").isNotEmpty() }
        // Exactly one login result, reporting false.
        assertEquals(listOf("onSdkLogin:false,"), listener.named("onSdkLogin"))
    }

    @Test
    fun startUpSendsTheIpInfoRequestWhoseHiddenUrlAnswersNo() {
        // No answer is played, so the consent callback stays pending and geo stays disabled after
        // start-up.
        assertTrue(GeoUtils.pendingCallback is PrivacyConsentCallback)
        assertFalse(GeoUtils.enabled)
    }
}
