package sdk.core

import app.consent.GeoUtils
import com.evlaLin.mediation.sdk.bean.WCallback

/**
 * Takes the IP-info answer (IpInfoCallback: whether the user's province is one of
 * [GeoUtils.allowedProvinces]) and keeps it as [GeoUtils.enabled].
 */
class PrivacyConsentCallback : WCallback<Boolean> {
    override fun onCall(data: Boolean) {
        GeoUtils.enabled = data
    }
}
