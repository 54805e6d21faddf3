/*
 * Builds and starts a native ad request for a NativeAdBanner, stores the loaded ad on that loader
 * and routes its paid events into AdRevenueReporter. Load outcomes go through NativeAdListener,
 * and the request is counted on the optional event reporter once loadAd has been called.
 */
package ads

import peldero.AdEventReporter
import android.app.Activity
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAdOptions
import strings.StringCipher
import app.analytics.DebugLog

fun loadNativeAd(activity: Activity, adUnitId: String, eventReporter: AdEventReporter?, adLoader: NativeAdBanner) {
    val builder =
        AdLoader.Builder(activity, adUnitId)
            .forNativeAd { ad ->
                adLoader.nativeAd = ad

                // Each paid event stores the value in currency units as floorPrice, so 800,000
                // micros gives 0.8, then passes the raw AdValue to logAdValue.
                ad?.setOnPaidEventListener { adValue ->
                    adLoader.floorPrice = adValue.valueMicros.toDouble()/1e6
                    DebugLog.logDebug(StringCipher.decode("", "") + adLoader.floorPrice)
                    AdRevenueReporter.logAdValue(adValue)
                }

                // A show request that timed out while loading is served now.
                if (adLoader.timedOut) {
                    // The flag is cleared before showing, so the pending request is served only
                    // once.
                    adLoader.timedOut = false
                    adLoader.showAd(adLoader.adUnitId)
                    return@forNativeAd
                }
            }
            .withAdListener(NativeAdListener(eventReporter, adLoader, adUnitId)
            )
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()

    val adRequest = AdRequest.Builder().build()
    builder.loadAd(adRequest)
    eventReporter?.trackAdRequest()
}
