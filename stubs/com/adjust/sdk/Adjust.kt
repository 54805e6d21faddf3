// Stand-in for the Adjust SDK (not the real SDK): no server; it keeps what it is given (config, events,
// ad revenue, global parameters) in public fields so tests can check, and answers attribution
// callbacks with the attribution it holds (`Adjust.attribution`, which a test may fill).
package com.adjust.sdk

import android.content.Context
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

fun interface OnAttributionChangedListener {
    fun onAttributionChanged(attribution: AdjustAttribution)
}

fun interface OnAttributionReadListener {
    fun onAttributionRead(attribution: AdjustAttribution)
}

class AdjustAttribution {
    @JvmField var network: String? = null
    @JvmField var campaign: String? = null
    @JvmField var adgroup: String? = null
    @JvmField var creative: String? = null
    @JvmField var adid: String? = null

    override fun toString(): String =
        "network: $network, campaign: $campaign, adgroup: $adgroup, creative: $creative, adid: $adid"
}

class AdjustConfig(val context: Context, val appToken: String, val environment: String) {
    var attributionChangedListener: OnAttributionChangedListener? = null

    fun setOnAttributionChangedListener(listener: OnAttributionChangedListener) {
        attributionChangedListener = listener
    }

    companion object {
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}

class AdjustEvent(val eventToken: String?) {
    var revenue: Double? = null
    var currency: String? = null
    val callbackParameters: MutableMap<String, String?> = LinkedHashMap()

    fun setRevenue(revenue: Double, currency: String) {
        this.revenue = revenue
        this.currency = currency
    }

    fun addCallbackParameter(key: String, value: String?) {
        // A null value is stored as given, while Adjust drops a parameter whose key or value is
        // null or empty.
        callbackParameters[key] = value
    }
}

class AdjustAdRevenue(val source: String) {
    var revenue: Double? = null
    var currency: String? = null
    var network: String? = null
    var unit: String? = null
    var placement: String? = null
    val callbackParameters: MutableMap<String, String?> = LinkedHashMap()
    val partnerParameters: MutableMap<String, String?> = LinkedHashMap()

    fun setRevenue(revenue: Double, currency: String) {
        this.revenue = revenue
        this.currency = currency
    }

    fun setAdRevenueNetwork(network: String?) {
        this.network = network
    }

    fun setAdRevenueUnit(unit: String?) {
        this.unit = unit
    }

    fun setAdRevenuePlacement(placement: String?) {
        this.placement = placement
    }

    fun addCallbackParameter(key: String, value: String?) {
        callbackParameters[key] = value
    }

    fun addPartnerParameter(key: String, value: String?) {
        partnerParameters[key] = value
    }
}

object Adjust {
    @Volatile
    var config: AdjustConfig? = null
    @Volatile
    var attribution = AdjustAttribution()
    val trackedEvents = CopyOnWriteArrayList<AdjustEvent>()
    val trackedAdRevenues = CopyOnWriteArrayList<AdjustAdRevenue>()
    val globalCallbackParameters: MutableMap<String, String?> = Collections.synchronizedMap(LinkedHashMap())
    val globalPartnerParameters: MutableMap<String, String?> = Collections.synchronizedMap(LinkedHashMap())

    // Started: the attribution it holds is what the config's listener hears.
    @JvmStatic
    fun initSdk(adjustConfig: AdjustConfig) {
        config = adjustConfig
        // Adjust calls this listener only once its servers send an attribution, but this stub
        // calls it at once, on the caller's thread.
        adjustConfig.attributionChangedListener?.onAttributionChanged(attribution)
    }

    @JvmStatic
    fun getAttribution(listener: OnAttributionReadListener) {
        listener.onAttributionRead(attribution)
    }

    @JvmStatic
    fun trackEvent(event: AdjustEvent) {
        // Every event is kept, even one with a null token, which Adjust rejects as invalid.
        trackedEvents.add(event)
    }

    @JvmStatic
    fun trackAdRevenue(adRevenue: AdjustAdRevenue) {
        trackedAdRevenues.add(adRevenue)
    }

    @JvmStatic
    fun addGlobalCallbackParameter(key: String, value: String?) {
        globalCallbackParameters[key] = value
    }

    @JvmStatic
    fun addGlobalPartnerParameter(key: String, value: String?) {
        globalPartnerParameters[key] = value
    }
}
