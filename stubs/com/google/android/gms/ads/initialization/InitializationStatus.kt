// Stand-in for the Google Mobile Ads SDK (AdMob, not the real SDK): what MobileAds.initialize() answers.
package com.google.android.gms.ads.initialization

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}

class InitializationStatus(private val statuses: Map<String, AdapterStatus>) {
    fun getAdapterStatusMap(): Map<String, AdapterStatus> = statuses
}

class AdapterStatus(private val initState: State, private val latencyMillis: Int) {
    enum class State { READY }

    fun getInitializationState(): State = initState

    fun getLatency(): Int = latencyMillis
}
