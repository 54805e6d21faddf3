// Stand-in for the AppLovin MAX SDK (not the real SDK): only what this project calls. One instance keeps the
// context it was last given; initialize answers its listener with success on the main thread; the event service
// keeps what it is given and the mediation debugger counts how often it was shown, so tests can check.
package com.applovin.sdk

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper

class AppLovinSdk private constructor(var context: Context) {
    val settings = AppLovinSdkSettings()
    val eventService = AppLovinEventService()
    val processedDeepLinks = mutableListOf<Uri>()
    var initializationConfiguration: AppLovinSdkInitializationConfiguration? = null
    var mediationDebuggerShownCount = 0

    fun initialize(configuration: AppLovinSdkInitializationConfiguration, listener: SdkInitializationListener?) {
        initializationConfiguration = configuration
        Handler(Looper.getMainLooper()).post {
            listener?.onSdkInitialized(AppLovinSdkConfiguration())
        }
    }

    fun processDeepLink(uri: Uri) {
        processedDeepLinks.add(uri)
    }

    fun showMediationDebugger() {
        mediationDebuggerShownCount++
    }

    fun interface SdkInitializationListener {
        fun onSdkInitialized(configuration: AppLovinSdkConfiguration)
    }

    companion object {
        private var instance: AppLovinSdk? = null

        @JvmStatic
        fun getInstance(context: Context?): AppLovinSdk {
            val appContext = context?.applicationContext ?: context
            val sdk = instance ?: AppLovinSdk(appContext!!).also { instance = it }
            if (appContext != null) sdk.context = appContext
            return sdk
        }

        /** The context the ad views are made with (the last one given to [getInstance]). */
        internal val currentContext: Context
            get() = instance!!.context
    }
}

class AppLovinSdkConfiguration

class AppLovinSdkInitializationConfiguration private constructor(val sdkKey: String, val provider: String?) {

    class Builder(private val sdkKey: String) {
        private var provider: String? = null

        fun setMediationProvider(mediationProvider: String?): Builder {
            provider = mediationProvider
            return this
        }

        fun build() = AppLovinSdkInitializationConfiguration(sdkKey, provider)
    }

    companion object {
        @JvmStatic
        fun builder(sdkKey: String) = Builder(sdkKey)
    }
}

class AppLovinSdkSettings {
    var verbose = false
    val termsAndPrivacyPolicyFlowSettings = TermsAndPrivacyPolicyFlowSettings()

    fun setVerboseLogging(enabled: Boolean) {
        verbose = enabled
    }

    class TermsAndPrivacyPolicyFlowSettings {
        var isEnabled = false
        var privacyPolicyUri: Uri? = null
        var termsOfServiceUri: Uri? = null
    }
}

class AppLovinEventService {
    /** Every event tracked, in order: name and parameters (null when none). */
    val trackedEvents = mutableListOf<Pair<String, Map<String, Any>?>>()

    fun trackEvent(name: String) {
        trackedEvents.add(name to null)
    }

    fun trackEvent(name: String, parameters: Map<String, Any>) {
        trackedEvents.add(name to parameters)
    }
}

object AppLovinSdkUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = Math.round(dp * context.resources.displayMetrics.density)
}
