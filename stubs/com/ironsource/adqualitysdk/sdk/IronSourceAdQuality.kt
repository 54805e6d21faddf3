// Stand-in for the ironSource Ad Quality SDK (not the real SDK): initialize answers the config's listeners with
// success and remembers the app key it was given.
package com.ironsource.adqualitysdk.sdk

import android.content.Context

class IronSourceAdQuality private constructor() {
    var appKey: String? = null

    fun initialize(context: Context?, appKey: String, config: ISAdQualityConfig) {
        this.appKey = appKey
        config.initListeners.forEach { it.adQualitySdkInitSuccess() }
    }

    companion object {
        private val instance = IronSourceAdQuality()

        @JvmStatic
        fun getInstance() = instance
    }
}

class ISAdQualityConfig private constructor(val testMode: Boolean, val initListeners: List<ISAdQualityInitListener>) {
    class Builder {
        private var testMode = false
        private val initListeners = mutableListOf<ISAdQualityInitListener>()

        fun setTestMode(testMode: Boolean) = apply { this.testMode = testMode }

        fun addAdQualityInitListener(listener: ISAdQualityInitListener) = apply { initListeners.add(listener) }

        fun build() = ISAdQualityConfig(testMode, initListeners.toList())
    }
}

interface ISAdQualityInitListener {
    fun adQualitySdkInitSuccess()
    fun adQualitySdkInitFailed(error: ISAdQualityInitError?, message: String?)
}

class ISAdQualityInitError
