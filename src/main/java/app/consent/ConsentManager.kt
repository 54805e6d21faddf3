/*
 * Runs a Google User Messaging Platform consent check and reports one boolean to the callback
 * stored in consentCallback. requestConsent saves the callback and asks for a consent-info update.
 * On success, showConsentForm either loads the form or reports at once. On failure, onFormError
 * reports false. handleConsentUpdate reports the result once the form has been dealt with. Because
 * every path reads consentCallback, requestConsent must run first for any result to arrive, and a
 * later call replaces the earlier callback.
 */
package app.consent

import app.strings.StringDecryptor
import android.app.Activity
import app.analytics.DebugLog
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import sdk.core.BusinessCallback
import sdk.core.SdkManager

object ConsentManager {
    /**
     * Set only by requestConsent; all readers use a safe call, so while it is null the results are
     * dropped.
     */
    var consentCallback: BusinessCallback? = null

    /**
     * Form completion handler: any form error gives false whatever the consent state; otherwise
     * canRequestAds is read after the form has closed.
     */
    fun handleConsentUpdate(consentInformation: ConsentInformation, formError: FormError?) {
        if (formError != null) {
            val debugMsg = "${StringDecryptor.decrypt("", "")}${formError.errorCode}${StringDecryptor.decrypt("", "")}${formError.message}"
            DebugLog.logDebug(DebugLog.TAG, debugMsg)
            consentCallback?.onCall(false)
        } else {
            consentCallback?.onCall(consentInformation.canRequestAds())
        }
    }

    fun showConsentForm(consentInformation: ConsentInformation, activity: Activity) {
        if (consentInformation.isConsentFormAvailable) {
            val debugMsg = StringDecryptor.decrypt("", "")
            DebugLog.logDebug(DebugLog.TAG, debugMsg)
            // The library shows the form only when the consent status requires it, and it calls
            // this listener in either case, so a result is always reported.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) {
                handleConsentUpdate(consentInformation, it)
            }
        } else {
            val debugMsg = StringDecryptor.decrypt("", "")
            DebugLog.logDebug(DebugLog.TAG, debugMsg)
            // With no form available, the canRequestAds value already held is reported directly.
            consentCallback?.onCall(consentInformation.canRequestAds())
        }
    }

    /**
     * Failure listener for requestConsentInfoUpdate; it reports false because no consent state
     * could be fetched.
     */
    fun onFormError(formError: FormError) {
        val debugMsg = "${StringDecryptor.decrypt("", "")}${formError.errorCode}${StringDecryptor.decrypt("", "")}${formError.message}"
        DebugLog.logDebug(DebugLog.TAG, debugMsg)
        consentCallback?.onCall(false)
    }

    fun requestConsent(activity: Activity, callback: BusinessCallback) {
        // Stored before the asynchronous request so that later success or failure callbacks can
        // find it.
        consentCallback = callback
        ConsentDebugSettings.Builder(activity)
            .setDebugGeography(1)
            .addTestDeviceHashedId(StringDecryptor.decrypt("", ""))
            .build()
        val requestParameters = ConsentRequestParameters.Builder().build()
        val consentInformation = UserMessagingPlatform.getConsentInformation(SdkManager.application)
        // Success continues to showConsentForm; failure goes to onFormError through the method
        // reference.
        consentInformation.requestConsentInfoUpdate(activity, requestParameters, {
            showConsentForm(consentInformation, activity)
        }, ::onFormError)
    }
}
