// Stand-in for Google Play services' advertising-id client (not the real library): no Play services here; it
// answers with the Info held in `AdvertisingIdClient.info` (a test may set it; null fails the call as a device
// without Play services does).
package com.google.android.gms.ads.identifier

import android.content.Context
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import java.util.UUID

class AdvertisingIdClient {
    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    companion object {
        @JvmField
        var info: Info? = Info(UUID.randomUUID().toString(), false)

        @JvmStatic
        fun getAdvertisingIdInfo(context: Context): Info = info ?: throw GooglePlayServicesNotAvailableException(9)
    }
}
