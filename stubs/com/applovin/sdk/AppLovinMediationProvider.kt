// Stand-in for AppLovin's AppLovinMediationProvider (not the real SDK): the names of the mediation networks.
// The SDK names the networks of its config (AdConfig.default_sdk_type, AdPosBean.ad_type) by these.
package com.applovin.sdk

object AppLovinMediationProvider {
    const val ADMOB = "admob"
    const val IRONSOURCE = "ironsource"
    const val MAX = "max"
}
