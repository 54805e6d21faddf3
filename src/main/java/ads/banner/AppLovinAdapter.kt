/*
 * Initializes the AppLovin SDK on a one-off background thread and sets up its terms-and-privacy
 * flow from config URLs. When the SDK reports ready, it marks the adapter initialized, updates
 * AdShowManager state, requests the splash ad and sends any events buffered before that point.
 * Callers report events through enqueueEvent, which sends them at once after initialization and
 * buffers them only while the init state is NONE. Each ad-format loader property builds a new
 * adapter on every read. MAX ad revenue is logged, sent to Firebase Analytics and passed to
 * reportRevenue.
 */
package ads.banner

import sdk.core.AdShowManager
import sdk.core.SdkManager
import sdk.core.SdkInitRegistry
import peldero.RevenueTracker
import peldero.AdLoader
import app.analytics.DebugLog
import app.analytics.ThinkingAnalyticsHelper
import strings.StringDecoder

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.evlaLin.mediation.sdk.enums.SdkInitState

import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors

object AppLovinAdapter : RevenueTracker() {
    /**
     * Set only in onSdkReady. It drives isReady and decides whether enqueueEvent sends an event
     * directly or buffers it.
     */
    var initialized = false
    /**
     * A concurrent queue, so producers on any thread can offer while onSdkReady drains it.
     * enqueueEvent keeps it at no more than 15 entries.
     */
    val pendingEvents = ConcurrentLinkedQueue<PendingEvent>()

    /**
     * Initialization runs off the calling thread. The executor is passed in so initializeSdk can
     * shut it down once the SDK call is made.
     */
    override fun show(activity: Activity, apiKey: String) {
        DebugLog.logDebug(DebugLog.TAG, StringDecoder.decode("", ""))
        val executor = Executors.newSingleThreadExecutor()
        executor.execute { initializeSdk(apiKey, activity, executor) }
    }

    fun initializeSdk(apiKey: String, activity: Activity?, executor: java.util.concurrent.ExecutorService) {
        val builder = AppLovinSdkInitializationConfiguration.builder(apiKey).apply {
            setMediationProvider(StringDecoder.decode("", ""))
        }
        val sdk = AppLovinSdk.getInstance(activity)
        sdk.settings.apply {
            setVerboseLogging(SdkManager.verboseLog)
            // loadConfig is called once for each URL. A null config counts as a blank URL.
            val termsUrl = SdkManager.loadConfig()?.urlOfTerms
            val privacyUrl = SdkManager.loadConfig()?.urlOfPrivacy
            // The flow stays enabled only when a privacy URL exists, and the terms URL is
            // optional. Example: privacy set and terms blank gives the privacy URI only, with an
            // error logged. Privacy blank disables the flow whatever the terms value is.
            termsAndPrivacyPolicyFlowSettings.apply {
                isEnabled = true
                if (!privacyUrl.isNullOrBlank()) {
                    privacyPolicyUri = Uri.parse(privacyUrl)
                    if (!termsUrl.isNullOrBlank()) {
                        termsOfServiceUri = Uri.parse(termsUrl)
                    } else {
                        DebugLog.logError(DebugLog.TAG, StringDecoder.decode("", ""))
                    }
                } else {
                    DebugLog.logError(DebugLog.TAG, StringDecoder.decode("", ""))
                    isEnabled = false
                }
            }
        }
        // The completion lambda calls onSdkReady, which is the only place initState becomes
        // SUCCESS and initialized becomes true.
        sdk.initialize(builder.build()) { configuration: AppLovinSdkConfiguration ->
            onSdkReady(configuration)
        }
        // No new tasks are accepted after this, so the single worker thread can end once this task
        // returns.
        executor.shutdown()
    }

    override fun isReady(): Boolean = initialized

    /**
     * The getter constructs a new loader on each access, so two reads give two distinct objects.
     */
    override val splashLoader: AdLoader get() = AppOpenAdAdapter()

    override val rewardLoader: AdLoader get() = RewardedAdAdapter()

    override val interstitialLoader: AdLoader get() = InterstitialAdWrapper()

    override val bannerLoader: AdLoader get() = BannerAdController()

    override val nativeLoader: AdLoader get() = NativeAdPresenter()

    fun onSdkReady(configuration: AppLovinSdkConfiguration) {
        AdShowManager.initState = SdkInitState.SUCCESS
        AdShowManager.initFailMessage = ""
        ThinkingAnalyticsHelper.trackStatusEvent(0, StringDecoder.decode("", ""), "", true)
        // initialized is set before the queue is drained, so events reported during the flush are
        // sent directly instead of being queued.
        initialized = true
        DebugLog.logDebug(DebugLog.TAG, StringDecoder.decode("", ""))
        SdkInitRegistry.onInitialized()
        AdShowManager.showSplash(StringDecoder.decode("", ""), false)
        // 补发初始化完成前缓存的事件
        if (pendingEvents.isNotEmpty()) {
            // The queue is emptied into a local list first and then sent. Events offered after the
            // drain starts are not re-sent from this list.
            val eventsToSend = mutableListOf<PendingEvent>()
            while (true) {
                val event = pendingEvents.poll() ?: break
                eventsToSend.add(event)
            }
            eventsToSend.forEach { event -> sendEvent(event.key, event.extras) }
        }
    }

    /**
     * SDK 未初始化时缓存事件，最多保留 15 条，超出时丢弃最早的一条。
     */
    fun enqueueEvent(key: String, extras: LinkedHashMap<String, Any>?) {
        // When the adapter is not initialized and initState is anything other than NONE, the event
        // is neither sent nor kept.
        if (initialized) {
            sendEvent(key, extras)
        } else if (com.evlaLin.mediation.sdk.enums.SdkInitState.NONE == AdShowManager.initState) {
            pendingEvents.offer(PendingEvent(key, extras))
            // The event is offered first and the queue trimmed after. With 15 queued, a 16th
            // raises the size to 16, and poll drops the oldest, leaving 15.
            if (pendingEvents.size > 15) pendingEvents.poll()
        }
    }

    fun sendEvent(key: String, extras: Map<String, Any>?) {
        try {
            // The application context is used, so no Activity is needed. Any exception is printed
            // and swallowed, and the event is not retried.
            val sdk = AppLovinSdk.getInstance(SdkManager.getApplication())
            if (extras == null) {
                // The single-argument overload is used when there are no extras.
                sdk.eventService.trackEvent(key)
            } else {
                sdk.eventService.trackEvent(key, extras)
            }
            DebugLog.logDebug(DebugLog.TAG, "${StringDecoder.decode("", "")}$key${StringDecoder.decode("", "")}$extras")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun handleDeepLink(intent: Intent?) {
        val action = StringDecoder.decode("", "")
        // A null intent fails this comparison. Only a matching action that carries a data URI is
        // passed to the SDK.
        if (action == intent?.action) {
            val uri = intent?.data
            if (uri != null) {
                val sdk = AppLovinSdk.getInstance(SdkManager.getApplication())
                sdk.processDeepLink(uri)
                DebugLog.logDebug(DebugLog.TAG, "${StringDecoder.decode("", "")}$uri")
            }
        }
    }

    fun trackAdRevenue(ad: MaxAd) {
        val revenueInfo = "${StringDecoder.decode("", "")}${ad.networkName}${StringDecoder.decode("", "")}${ad.adUnitId}${StringDecoder.decode("", "")}${ad.placement}${StringDecoder.decode("", "")}${ad.format?.label}${StringDecoder.decode("", "")}${ad.revenue};"
        DebugLog.logDebug(DebugLog.TAG, revenueInfo)
        val firebaseAnalytics = Firebase.analytics
        val params = Bundle().apply {
            putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            putString(StringDecoder.decode("", ""), ad.networkName)
            putString(StringDecoder.decode("", ""), ad.format.displayName)
            putString(StringDecoder.decode("", ""), ad.adUnitId)
            putDouble(StringDecoder.decode("", ""), ad.revenue)
            putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
        // The same Bundle is logged under two event names. The revenue then goes to reportRevenue
        // from RevenueTracker.
        firebaseAnalytics.logEvent(StringDecoder.decode("", ""), params)
        firebaseAnalytics.logEvent(StringDecoder.decode("", ""), params)
        reportRevenue(ad.revenue)
    }
}
