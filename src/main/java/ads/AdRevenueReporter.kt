/*
 * Turns ad paid events into currency amounts and sends them to Firebase Analytics. It maps
 * mediation adapter class names to network labels, and reports each impression's revenue to Adjust
 * while keeping running counts in MmkvStore. As the app's RevenueTracker, it builds a new loader
 * for each ad format whenever one is requested, and reports readiness through the initialized
 * flag. logAdValue passes the converted amount on to the inherited reportRevenue. reportAdRevenue
 * is a separate entry point that takes revenue already converted, along with network and unit
 * details.
 */
package ads

import peldero.AdLoader
import peldero.RevenueTracker
import analytics.EventLogger
import android.app.Activity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.android.gms.ads.AdValue
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.analytics.logEvent
import sdk.core.AdTypeConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strings.StringCipher
import app.analytics.DebugLog
import app.analytics.MmkvStore

object AdRevenueReporter : RevenueTracker() {

    /**
     * isReady returns this flag directly, and show starts ad initialization while it is false.
     */
    var initialized = false

    fun logAdValue(value: AdValue) {
        // AdValue reports micros, so dividing by one million gives the currency amount; for
        // example, 1,250,000 micros becomes 1.25.
        val revenue = value.valueMicros / 1_000_000.0
        Firebase.analytics.logEvent(StringCipher.decode("", "")) {
            param(StringCipher.decode("", ""), revenue)
            param(StringCipher.decode("", ""), StringCipher.decode("", ""))
            // Precision codes 0 to 3 each get their own label, and any other code gets the else
            // label.
            param(StringCipher.decode("", ""), when (value.precisionType) {
                0 -> StringCipher.decode("", "")
                1 -> StringCipher.decode("", "")
                2 -> StringCipher.decode("", "")
                3 -> StringCipher.decode("", "")
                else -> StringCipher.decode("", "")
            })
        }
        // Once the Firebase event is logged, the same converted amount goes to the inherited
        // reportRevenue.
        reportRevenue(revenue)
    }

    // Maps a mediation adapter class name to a network label.
    fun resolveNetworkName(adapter: String): String {
        DebugLog.logDebug(StringCipher.decode("", "") + adapter)
        // Branches are checked from top to bottom and the first substring match wins, so where two
        // patterns could appear in one class name, their order decides the label; if nothing
        // matches, the else label is returned.
        return when {
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            adapter.contains(StringCipher.decode("", "")) -> StringCipher.decode("", "")
            else -> StringCipher.decode("", "")
        }
    }

    override fun isReady(): Boolean = initialized

    override fun show(activity: Activity, key: String) {
        // Until initialized, this launches AdsInitCoroutine(activity).start() in a new
        // IO-dispatcher scope and returns without waiting for it or showing anything.
        if (!initialized) {
            CoroutineScope(Dispatchers.IO).launch { AdsInitCoroutine(activity).start() }
            return
        }
    }

    /**
     * Each read of this property and the loader properties below builds a new loader, so a caller
     * that needs one instance must keep the object it gets back.
     */
    override val bannerLoader: AdLoader get() {
        return AdMobBanner()
    }

    override val splashLoader: AdLoader get() {
        return AppOpenAdLoader()
    }

    override val rewardLoader: AdLoader get() {
        return RewardedAdLoader()
    }

    override val nativeLoader: AdLoader get() {
        return NativeAdBanner()
    }

    override val interstitialLoader: AdLoader get() {
        return InterstitialAdapter()
    }

    // Counts impressions per ad type, reports the revenue to Adjust and adds it to the stored total.
    fun reportAdRevenue(
        revenue: Double,
        adType: Int,
        adUnitId: String,
        networkName: String,
        adUnitName: String,
        placementId: String,
        eventName: String
    ) {
        // Label for the ad type, sent below as an Adjust callback parameter.
        val name = AdTypeConstants.fromId(adType)

        // Impression counter per ad type: the key is the decoded prefix plus the type id, read
        // with a default of 0 and written back plus one, so the first impression of type 3 stores
        // 1.
        val mmkvOne = MmkvStore.getInt(StringCipher.decode("", "") + adType, 0)
        MmkvStore.putInt(StringCipher.decode("", "") + adType, mmkvOne + 1)
        
        val adjustAdRevenue = AdjustAdRevenue(StringCipher.decode("", ""))
        adjustAdRevenue.setRevenue(revenue, StringCipher.decode("", ""))
        adjustAdRevenue.setAdRevenueNetwork(networkName)
        adjustAdRevenue.setAdRevenueUnit(adUnitId)
        adjustAdRevenue.setAdRevenuePlacement(placementId)

        adjustAdRevenue.addCallbackParameter(StringCipher.decode("", ""), eventName)
        adjustAdRevenue.addCallbackParameter(StringCipher.decode("", ""), name)
        adjustAdRevenue.addPartnerParameter(StringCipher.decode("", ""), adUnitName)
        adjustAdRevenue.addPartnerParameter(StringCipher.decode("", ""), adUnitId)
       
        // Called only after every setter and parameter has been applied to the object it sends.
        Adjust.trackAdRevenue(adjustAdRevenue)
        EventLogger.logValueEvent(adType, revenue)
        // The value from getDouble() plus this revenue is written under doubleKey; for example,
        // 2.50 plus 0.75 stores 3.25.
        val mmkvTwo = MmkvStore.getDouble()
        MmkvStore.putDouble(MmkvStore.doubleKey, mmkvTwo + revenue)
    }
}
