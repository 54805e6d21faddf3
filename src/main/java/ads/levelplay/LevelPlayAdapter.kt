/*
 * Starts LevelPlay and reports ad revenue. show sets the app key, starts the ad quality SDK once
 * and runs the LevelPlay init with network data and an SdkInitListener. trackAdRevenue maps the
 * currency to a bucket number, increments that bucket's MMKV counter, sends the revenue to Adjust
 * and to Firebase, and adds it to a stored running total. The loader properties build a new loader
 * object on each read, and isReady reflects only the initialized flag.
 */
package ads.levelplay

import strings.StringDecryptor
import peldero.AdLoader
import peldero.RevenueTracker
import analytics.EventLogger
import app.analytics.DeviceIdentity
import app.analytics.MmkvStore
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayInitRequest
import sdk.core.CheckedStringHelper
import sdk.core.ParamChecks
import sdk.core.StringLookup
import android.app.Activity
import android.os.Bundle
import org.json.JSONObject

// LevelPlay mediation setup and ad revenue tracking.

object LevelPlayAdapter : RevenueTracker() {

    // whether LevelPlay has finished initializing
    var initialized = false

    // failed inits in a row; SdkInitListener retries the init while there are fewer than 3
    var initRetryCount = 0

    // guards the one-time ad quality SDK setup
    var initializing = false

    // Reports an ad revenue event to Adjust and Firebase and updates the stored counter and total.
    fun trackAdRevenue(adUnit: String?, network: String?, revenue: Double, currency: String?, impressionData: String?, mode: String) {

        ParamChecks.checkNotNullArgs(network, CheckedStringHelper.resolveCheckedText("", "", adUnit, "", ""), "", "", currency)

        // map to counter
        val modeValue = when (currency) {
            // The branches are tried in order and the first match wins; a currency that matches
            // none maps to 0.
            StringDecryptor.decrypt("", "") -> 3
            StringDecryptor.decrypt("", "") -> 1
            StringDecryptor.decrypt("", "") -> 2
            StringDecryptor.decrypt("", "") -> 1
            StringDecryptor.decrypt("", "") -> 6
            StringDecryptor.decrypt("", "") -> 5
            else -> 0
        }
        val modeKey = StringDecryptor.decrypt("", "") + modeValue
        // The counter is read and incremented by one; for example a bucket 2 counter at 4 becomes
        // 5 and is written back under a key built the same way from the prefix and the bucket.
        val count = MmkvStore.getInt(modeKey, 0) + 1

        MmkvStore.putInt(StringDecryptor.decrypt("", "") + modeValue, count)
        val adjustRevenue = AdjustAdRevenue(StringDecryptor.decrypt("", ""))
        adjustRevenue.setRevenue(revenue, StringDecryptor.decrypt("", ""))
        adjustRevenue.setAdRevenueNetwork(network)
        adjustRevenue.setAdRevenueUnit(adUnit)
        adjustRevenue.setAdRevenuePlacement(impressionData)
        adjustRevenue.addCallbackParameter(StringDecryptor.decrypt("", ""), mode)

        val adjustCountKey = StringDecryptor.decrypt("", "")
        // The bucket number reaches Adjust as the string that StringLookup returns for it.
        adjustRevenue.addCallbackParameter(adjustCountKey, StringLookup.getStringById(modeValue))

        adjustRevenue.addPartnerParameter(StringDecryptor.decrypt("", ""), currency)
        adjustRevenue.addPartnerParameter(StringDecryptor.decrypt("", ""), adUnit)
        // Adjust receives the revenue with the network, the unit and the placement taken from
        // impressionData, the mode and bucket as callback parameters, and the currency and unit as
        // partner parameters.
        Adjust.trackAdRevenue(adjustRevenue)

        val firebase = Firebase.analytics
        val firebaseBundle = Bundle()
        firebaseBundle.putString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
        firebaseBundle.putString(StringDecryptor.decrypt("", ""), network)
        firebaseBundle.putString(StringDecryptor.decrypt("", ""), currency)
        firebaseBundle.putString(StringDecryptor.decrypt("", ""), adUnit)
        firebaseBundle.putString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
        firebaseBundle.putDouble(StringDecryptor.decrypt("", ""), revenue)
        firebase.logEvent(StringDecryptor.decrypt("", ""), firebaseBundle)

        val revenueEventName = StringDecryptor.decrypt("", "")
        // A second event is logged with the same bundle.
        firebase.logEvent(revenueEventName, firebaseBundle)

        reportRevenue(revenue)

        EventLogger.logValueEvent(modeValue, revenue)

        // Running total: a stored 0.5 plus revenue 0.02 is written back as 0.52; when mmkv is
        // null, the encode is skipped and the total stays unchanged.
        val currentTotal = MmkvStore.getDouble()

        val totalKey = MmkvStore.doubleKey

        // put the new total
        val newTotal = currentTotal + revenue

        MmkvStore.mmkv?.encode(totalKey, newTotal)
    }

    /**
     * The app key is stored as label on every call, even when init has already finished.
     */
    override fun show(activity: Activity, adUnitId: String) {

        // remember the app key
        label = adUnitId

        // already done, short-circuit
        if (initialized) {
            return
        }
        // The ad quality setup runs on the first call only, while LevelPlay.init below is reached
        // on every call made before initialized becomes true.
        if (!initializing) {
            initializing = true

            val configBuilder = ISAdQualityConfig.Builder()
            configBuilder.setTestMode(false)
            configBuilder.addAdQualityInitListener(AdQualityInitListener())

            IronSourceAdQuality.getInstance().initialize(activity, adUnitId, configBuilder.build())
        }

        // The LevelPlay user id is the device id, or a generated id when none is available.
        val initRequest = LevelPlayInitRequest.Builder(adUnitId)
            .withUserId(DeviceIdentity.getDeviceIdentifier() ?: DeviceIdentity.generateUniqueId()).build()

        // only notify LevelPlay when flag is true
        val metaDataFlagKey = StringDecryptor.decrypt("", "")
        // Meta data is set only when the stored flag is true; a missing flag counts as false.
        if (MmkvStore.getBoolean(metaDataFlagKey, false)) {
            LevelPlay.setMetaData(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
        }
        val firstNetworkData = JSONObject().put(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))

        LevelPlay.setNetworkData(StringDecryptor.decrypt("", ""), firstNetworkData)

        val secondNetworkData = JSONObject().put(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
        LevelPlay.setNetworkData(StringDecryptor.decrypt("", ""), secondNetworkData)
        val thirdNetworkData = JSONObject().put(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""))
        LevelPlay.setNetworkData(StringDecryptor.decrypt("", ""), thirdNetworkData)

        LevelPlay.setAdaptersDebug(false)

        // SdkInitListener receives the Activity and the app key.
        LevelPlay.init(activity, initRequest, SdkInitListener(activity, adUnitId))
    }

    /**
     * Each read builds a new loader; splash has no loader.
     */
    override val bannerLoader: AdLoader?
        get() = LevelPlayBanner()

    override val interstitialLoader: AdLoader?
        get() = InterstitialAdLoader()

    override val rewardLoader: AdLoader?
        get() = RewardedAdapter()

    override val splashLoader: AdLoader?
        get() = null

    override val nativeLoader: AdLoader?
        get() = NativeAdLoader()

    /**
     * Returns the initialized flag alone, whether or not any ad is loaded.
     */
    override fun isReady(): Boolean {
        return initialized
    }
}
